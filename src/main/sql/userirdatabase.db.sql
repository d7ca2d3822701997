-- myuserIRDB: the user's own and learned IR code sets (asset userirdatabase.db, copied on a
-- fresh install only). products and buttons match myIRDB and start empty.
CREATE TABLE products (
  _id INTEGER PRIMARY KEY,
  make TEXT,
  type TEXT,
  setnumber INTEGER,
  year INTEGER,
  notes TEXT,
  inputs TEXT,
  irratio REAL
);
CREATE TABLE buttons (
  _id INTEGER PRIMARY KEY,
  command TEXT,
  type TEXT,
  make TEXT,
  codeset INTEGER,
  name TEXT,
  repeat INTEGER,
  code TEXT,
  delay INTEGER,
  replylogic TEXT,
  loop INTEGER
);

-- Templates for learning a device (ButtonActionHandler IRLEARNMAKE-<type>):
-- SELECT * FROM blankproducts WHERE type=? AND make='BLANKMAKE' AND setnumber=999 reads
-- column 4 (year) and 6 (inputs); SELECT * FROM blankbuttons WHERE type=? AND
-- make='BLANKMAKE' AND codeset=999 reads column 1 (command) and 5-10 (name, repeat, code,
-- delay, replylogic, loop). code stays NULL until a code is learned.
CREATE TABLE blankproducts (
  _id INTEGER PRIMARY KEY,
  make TEXT,
  type TEXT,
  setnumber INTEGER,
  year INTEGER,
  notes TEXT,
  inputs TEXT,
  irratio REAL
);
CREATE TABLE blankbuttons (
  _id INTEGER PRIMARY KEY,
  command TEXT,
  type TEXT,
  make TEXT,
  codeset INTEGER,
  name TEXT,
  repeat INTEGER,
  code TEXT,
  delay INTEGER,
  replylogic TEXT,
  loop INTEGER
);
INSERT INTO blankproducts VALUES (1, 'BLANKMAKE', 'AVR', 999, 2000, NULL, 'HDMI 1!HDMI1', 1.0);
INSERT INTO blankproducts VALUES (2, 'BLANKMAKE', 'AMP', 999, 2000, NULL, 'Aux!AUX1', 1.0);
INSERT INTO blankproducts VALUES (3, 'BLANKMAKE', 'TV', 999, 2000, NULL, NULL, 1.0);
INSERT INTO blankproducts VALUES (4, 'BLANKMAKE', 'BDP', 999, 2000, NULL, NULL, 1.0);
INSERT INTO blankproducts VALUES (5, 'BLANKMAKE', 'DVD', 999, 2000, NULL, NULL, 1.0);
INSERT INTO blankproducts VALUES (6, 'BLANKMAKE', 'LD', 999, 2000, NULL, NULL, 1.0);
INSERT INTO blankproducts VALUES (7, 'BLANKMAKE', 'MD', 999, 2000, NULL, NULL, 1.0);
INSERT INTO blankproducts VALUES (8, 'BLANKMAKE', 'CD', 999, 2000, NULL, NULL, 1.0);
INSERT INTO blankproducts VALUES (9, 'BLANKMAKE', 'HDR', 999, 2000, NULL, NULL, 1.0);
INSERT INTO blankproducts VALUES (10, 'BLANKMAKE', 'CABLE', 999, 2000, NULL, NULL, 1.0);
INSERT INTO blankproducts VALUES (11, 'BLANKMAKE', 'SAT', 999, 2000, NULL, NULL, 1.0);
INSERT INTO blankproducts VALUES (12, 'BLANKMAKE', 'IPTV', 999, 2000, NULL, NULL, 1.0);
INSERT INTO blankproducts VALUES (13, 'BLANKMAKE', 'STREAMER', 999, 2000, NULL, NULL, 1.0);
INSERT INTO blankproducts VALUES (14, 'BLANKMAKE', '!PROJECTOR', 999, 2000, NULL, NULL, 1.0);
INSERT INTO blankproducts VALUES (15, 'BLANKMAKE', '!LIGHTS', 999, 2000, NULL, NULL, 1.0);
INSERT INTO blankproducts VALUES (16, 'BLANKMAKE', '!AC', 999, 2000, NULL, NULL, 1.0);

INSERT INTO blankbuttons VALUES (1, 'POWER', 'AVR', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (2, 'VOLUP', 'AVR', 'BLANKMAKE', 999, 'Volume up', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (3, 'VOLDOWN', 'AVR', 'BLANKMAKE', 999, 'Volume down', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (4, 'HDMI1', 'AVR', 'BLANKMAKE', 999, 'HDMI 1', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (5, 'POWER', 'AMP', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (6, 'VOLUP', 'AMP', 'BLANKMAKE', 999, 'Volume up', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (7, 'VOLDOWN', 'AMP', 'BLANKMAKE', 999, 'Volume down', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (8, 'AUX1', 'AMP', 'BLANKMAKE', 999, 'Aux', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (9, 'POWER', 'TV', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (10, 'VOLUP', 'TV', 'BLANKMAKE', 999, 'Volume up', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (11, 'VOLDOWN', 'TV', 'BLANKMAKE', 999, 'Volume down', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (12, 'POWER', 'BDP', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (13, 'POWER', 'DVD', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (14, 'POWER', 'LD', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (15, 'POWER', 'MD', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (16, 'POWER', 'CD', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (17, 'POWER', 'HDR', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (18, 'POWER', 'CABLE', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (19, 'POWER', 'SAT', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (20, 'POWER', 'IPTV', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (21, 'POWER', 'STREAMER', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (22, 'POWER', '!PROJECTOR', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (23, 'POWER', '!LIGHTS', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
INSERT INTO blankbuttons VALUES (24, 'POWER', '!AC', 'BLANKMAKE', 999, 'Power', 0, NULL, 0, NULL, 1);
