-- Example data for the shop server stand-in (loaded by stubs/start/run into an empty database).
INSERT INTO options (KeyName, Name) VALUES ('webMessage', 'Welcome to the example shop'), ('webLatinMessage', 'Welcome to the example shop'),
 ('currencyCodeShop', '$'), ('minimumOrderShop', '5'), ('shippingAmountShop', '2');
INSERT INTO `groups` (GUID, Number, Name, LatinName, Ord, IsImage) VALUES
 ('11111111-0000-0000-0000-000000000001', 1, 'Fruit', 'Fruit', 1, 1),
 ('11111111-0000-0000-0000-000000000002', 2, 'Bread', 'Bread', 2, 0);
INSERT INTO mats (GUID, Number, Name, LatinName, GroupGUID, Price, Unity, Qty, Barcode, IsImage) VALUES
 ('22222222-0000-0000-0000-000000000001', 1, 'Apple', 'Apple', '11111111-0000-0000-0000-000000000001', 1.5, 'kg', 40, '1001', 1),
 ('22222222-0000-0000-0000-000000000002', 2, 'Orange', 'Orange', '11111111-0000-0000-0000-000000000001', 2.25, 'kg', 30, '1002', 0),
 ('22222222-0000-0000-0000-000000000003', 3, 'Rye loaf', 'Rye loaf', '11111111-0000-0000-0000-000000000002', 3, 'piece', 12, '2001', 0);
INSERT INTO offers (GUID, Number, MaterialGUID, Price) VALUES ('33333333-0000-0000-0000-000000000001', 1, '22222222-0000-0000-0000-000000000002', 1.75);
INSERT INTO gallery (GUID, Number, Name, LatinName, GroupGUID, Ord) VALUES ('44444444-0000-0000-0000-000000000001', 1, 'Fresh fruit', 'Fresh fruit', '11111111-0000-0000-0000-000000000001', 1);
INSERT INTO customers (GUID, Name, LatinName, Email, Password, Mobile, Address) VALUES
 ('55555555-0000-0000-0000-000000000001', 'Demo customer', 'Demo customer', 'demo@example.com', 'demo', '0500000000', 'Main street 1');
