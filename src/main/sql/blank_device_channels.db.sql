-- device_channels_<id>: a device's own channel list (channel/ChannelImporter copies this when
-- the file is missing, then INSERTs name,genre,logo,type,scaled,stationnum,genreid,stationid,
-- stationformat,userorder and looks rows up by stationid or name). ChannelListBuilder reads
-- it like user_channels, with the list column named by deviceTable[9] after "$". Ships empty.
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
  stationnum TEXT,
  genreid TEXT,
  stationid TEXT,
  stationformat TEXT
);
