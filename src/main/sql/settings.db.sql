-- settings: user settings kept across upgrades (asset settings.db, copied on a fresh install).

-- avrinputs: a receiver's input list as the user arranged it (inputs/ChannelLoader: DELETE by
-- avrmodel, INSERT of the 11 columns, SELECT ... WHERE avrmodel=? ORDER BY prodorder).
-- setup/AppStartup adds type to files from versions below 215. Ships empty.
CREATE TABLE avrinputs (
  avrmodel TEXT,
  command TEXT,
  defaultlabel TEXT,
  userlabel TEXT,
  assignedto TEXT,
  sendpoweron TEXT,
  macro TEXT,
  bgcolour TEXT,
  selectedcolour TEXT,
  type TEXT,
  prodorder INTEGER
);

-- lightingsettings: one row per light (settings/LightTableSync: DELETE, INSERT of 26 columns,
-- SELECT * reading columns 1-25). Ships empty.
CREATE TABLE lightingsettings (
  _id INTEGER PRIMARY KEY,
  uuid TEXT,
  system TEXT,
  tn TEXT,
  type TEXT,
  name TEXT,
  brightscale TEXT,
  bri TEXT,
  onoff TEXT,
  hue TEXT,
  sat TEXT,
  ct TEXT,
  xy TEXT,
  reachable TEXT,
  profilenumber TEXT,
  lightgroup TEXT,
  favbar TEXT,
  lightnum TEXT,
  lightoncode TEXT,
  lightoffcode TEXT,
  briupcode TEXT,
  bridowncode TEXT,
  commandelay TEXT,
  hsvcode TEXT,
  hsvrange TEXT,
  rgbcolourcode TEXT
);
