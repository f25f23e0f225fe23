-- Sample rows for a try of the program on the database stand-in. No row holds a valid outlet licence.
insert into shop_mast values ('7.1', null, '2021', '1', '7.1.4', null);
insert into transconfig values ('C', null);
insert into nt_config values ('WEBPORT', 8080, ''), ('HTTP_PROXY_HOST', 0, 'proxy.local'),
  ('HTTP_PROXY_PORT', 0, '3128'), ('FTPTIMEOUT', 30, ''), ('FILESPLITCOUNT', 50, ''), ('AFTERERPPATCH', 1, ''), ('GATEWAY', 0, '');
insert into ftp_settings values ('HQ01', 'H', 'R');
insert into dbo.companymast values ('C12', 'North'), ('C15', 'South');
insert into users (login_id, user_id, user_type, admin_rights, role_id, rep_code, rep_type, cust_code) values
  ('admin', 'U1', 'ADMIN', 'Y', '1', null, null, null), ('rep1', 'U2', 'REP', 'N', '2', 'R01', 'SALES', 'C001'),
  ('cust1', 'U3', 'CUSTOMER', 'N', '3', null, null, 'C001');
