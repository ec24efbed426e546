-- Tables of the report's entities; metadata.txt maps their fields to these columns.
create table t_ict_relacctrecord (fid bigint primary key, fbillno varchar(50), forgid bigint, foporgid bigint,
    fschemeid bigint, fstatus varchar(1), fbillstatus varchar(1), fbooktypeid bigint, fperiodid bigint,
    fcurrencyid bigint, fdc varchar(2), faccountid bigint, fassgrpid bigint, fvouchertypeid bigint,
    fvchcreatorid bigint, fedescription varchar(200), fremark varchar(200), fbizdate date, fbookeddate date,
    famt decimal(19, 2), famtloc decimal(19, 2), famtbal decimal(19, 2), famtballoc decimal(19, 2));
create table t_ict_relcfrecord (fid bigint primary key, fbillno varchar(50), forgid bigint, foporgid bigint,
    fschemeid bigint, fstatus varchar(1), fbillstatus varchar(1), fbooktypeid bigint, fperiodid bigint,
    fcurrencyid bigint, fdc varchar(2), fcashflowitemid bigint, fconcurrencyid bigint, fassgrpid bigint,
    fvouchertypeid bigint, fvchcreatorid bigint, fedescription varchar(200), fremark varchar(200), fbizdate date,
    fbookeddate date, famt decimal(19, 2), famtbal decimal(19, 2), fconvertamt decimal(19, 2),
    fconvertamtbal decimal(19, 2));
create table t_ict_reconscheme (fid bigint primary key, fmasterid bigint, ftransactiontype varchar(1));
create table t_bd_period (fid bigint primary key, fperiodtypeid bigint);
create table t_gl_accountbook (forgid bigint, fperiodtypeid bigint);
create table t_org_structure (forgid bigint, fparentid bigint);
create table t_bd_accountview (fid bigint primary key, ffullname varchar(200));
