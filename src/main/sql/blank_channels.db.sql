-- user_channels when no <country>_channels.db asset exists (setup/ChannelDbInstaller).
-- channel/ChannelListBuilder selects <list column>,name,userorder,genre,logo,type,paytv,
-- visible,scaled,_id[,language]; crypto/ChannelBuilder adds APPS_<model> columns and app rows;
-- ResizeChanService reads logo,type,_id,name by scaled. The list column a TV names in
-- deviceTable[9] comes with a country database, so the blank one has none. Ships empty.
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
  language TEXT
);
