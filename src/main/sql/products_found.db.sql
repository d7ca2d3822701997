-- products_found: the devices found or added, rewritten by crypto/ProductsFoundStore
-- (DELETE, then one INSERT per device) and read back by MyAV.readProductsFound. Ships empty.
CREATE TABLE productsfound (
  _id INTEGER PRIMARY KEY,
  uuid TEXT,
  ip TEXT,
  xmlurl TEXT,
  type TEXT,
  modelname TEXT,
  make TEXT,
  friendlyname TEXT,
  modelnumber TEXT,
  iconurl TEXT,
  mac TEXT,
  upnptransport TEXT,
  upnpserver TEXT,
  foundmake TEXT,
  foundmodel TEXT,
  profilenumber TEXT,
  updatetime TEXT,
  isfixed TEXT,
  irpoweron TEXT,
  wol TEXT,
  powerondevice TEXT,
  serials TEXT,
  controlurls TEXT,
  username TEXT,
  password TEXT
);
