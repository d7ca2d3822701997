-- user_channels for country GB (setup/ChannelDbInstaller copies <cc>_channels.db when the country
-- code names one; ui2/CountryPicker offers the countries that have one). Columns as in
-- blank_channels.db.sql, plus the list columns a TV names in deviceTable[9] (products.inputs):
-- freeview holds the channel numbers; stationid the id a "<chanid>" CHSEND form sends.
-- logo names channellogos/<logo>.png once ResizeChanService has fetched and scaled it
-- (scaled '0' until then); visible '0' hidden, '2' favourite.
CREATE TABLE channels (
  _id INTEGER PRIMARY KEY,
  name TEXT,
  genre TEXT,
  logo TEXT,
  type TEXT,
  paytv INTEGER,
  visible TEXT,
  scaled TEXT,
  userorder INTEGER,
  language TEXT,
  freeview TEXT,
  stationid TEXT
);
INSERT INTO channels VALUES (1, 'Channel One', 'ENTERTAINMENT', 'channelone', 'TV', 0, '1', '0', NULL, 'en', '1', '4164');
INSERT INTO channels VALUES (2, 'Channel Two', 'ENTERTAINMENT', 'channeltwo', 'TV', 0, '1', '0', NULL, 'en', '2', '4287');
INSERT INTO channels VALUES (3, 'Channel Three', 'ENTERTAINMENT', 'channelthree', 'TV', 0, '1', '0', NULL, 'en', '3', '8261');
INSERT INTO channels VALUES (4, 'Channel Four', 'ENTERTAINMENT', 'channelfour', 'TV', 0, '1', '0', NULL, 'en', '4', '8384');
INSERT INTO channels VALUES (5, 'Sianel Pedwar', 'ENTERTAINMENT', 'sianelpedwar', 'TV', 0, '1', '0', NULL, 'cy', '104', '8385');
INSERT INTO channels VALUES (6, 'News 24', 'NEWS', 'news24', 'TV', 0, '1', '0', NULL, 'en', '231', '4415');
INSERT INTO channels VALUES (7, 'Channel One HD', 'ENTERTAINMENT', 'channeloneHD', 'TV', 0, '1', '0', NULL, 'en', '101', '17472');
INSERT INTO channels VALUES (8, 'Radio Four', 'TALK', 'radiofour', 'RADIO', 0, '1', '0', NULL, 'en', '704', '4551');
