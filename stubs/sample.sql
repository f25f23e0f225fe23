-- Sample rows for a try of the program on the database stand-in. No row holds a valid outlet licence.
insert into shop_mast values ('7.1', null, '2021', '1', '7.1.4', null);
insert into transconfig values ('C', null);
insert into nt_config values ('WEBPORT', 8080, ''), ('HTTP_PROXY_HOST', 0, 'proxy.local'),
  ('HTTP_PROXY_PORT', 0, '3128'), ('FTPTIMEOUT', 30, ''), ('FILESPLITCOUNT', 50, ''), ('AFTERERPPATCH', 1, '');
insert into ftp_settings values ('HQ01', 'H', 'R');
insert into dbo.companymast values ('C12', 'North'), ('C15', 'South');
