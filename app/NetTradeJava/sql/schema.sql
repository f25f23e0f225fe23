create table shop_mast (nt_ver varchar(20), ext_verid varchar(20), sw_ver varchar(10), edition varchar(5),
  pos_tbl_ver varchar(20), lic_expiry date);
create table transconfig (transfer_type varchar(5), url varchar(200));
create table nt_config (nc_tran_type varchar(50), nc_tran_slno int, nc_tran_entry varchar(200));
create table ftp_settings (code varchar(20), ptype varchar(5), reg_status varchar(5));
create schema if not exists dbo;
create table dbo.companymast (cmpcode varchar(20), cmpname varchar(100));
create table POST_TO_CRM (PTC_ID int identity primary key, PTC_PURPOSE varchar(100), PTC_META_DATA clob,
  PTC_ATTACHMENT blob, PTC_REMARKS varchar(200), PTC_STATUS varchar(5), PTC_DATETIME timestamp,
  PTC_SYSTEM_NAME varchar(100), PTC_PATCH_VERSION varchar(50), PTC_PATCH_STATUS varchar(20));
create table users (login_id varchar(50) primary key, user_id varchar(20), user_type varchar(20), admin_rights varchar(5),
  role_id varchar(20), rep_code varchar(20), rep_type varchar(20), cust_code varchar(20), session_info varchar(200),
  session_time timestamp);
create table order_seq (seq_type varchar(10) primary key, seq_no int);
insert into order_seq values ('ORDER', 0), ('SQNO', 0);
create table order_head (order_no int primary key, sq_no int, cust_code varchar(20) not null, order_date timestamp);
create table order_dtl (order_no int, sq_no int, cust_code varchar(20), prod_code varchar(20) not null, qty decimal(12,2) not null);
create table order_pending (order_no int, cust_code varchar(20), prod_code varchar(20), qty decimal(12,2));
