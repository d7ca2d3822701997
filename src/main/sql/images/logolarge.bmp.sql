-- myDB: network products and their commands, the image list that setup/LogoResizer scales,
-- and the discovery senders of DeviceDiscovery/DeviceScanner. The build writes it to the
-- asset images/logolarge.bmp with sqlite3.

-- crypto/DeviceLoader, ModelProductLookup, ModelPatternLookup, devicesetup/ModelListLoader,
-- ui/dialog/MakeListLoader. model is upper case (DeviceLoader matches modName.toUpperCase)
-- and is used as a LIKE pattern. core is the model year: buttons with year<=core load.
-- cprefix/cpostfix wrap every command (";Dc13;" expands to a carriage return).
-- Models are stored without dashes, as the wizard's search field and UpnpResponseParser strip
-- them. The DENON row's port and xmladdr (":<http port>/<path>", appended to the typed IP) point
-- at the stand-in device (stubs/device) on its README ports; tests point them at their own.
-- inputs is "label!command;..." (command names of rows in buttons).
-- volscale is "offset,offset" as ButtonActionHandler VOLCHANGE swaps the pair.
CREATE TABLE products (
  _id INTEGER PRIMARY KEY,
  make TEXT,
  model TEXT,
  type TEXT,
  xmladdr TEXT,
  port TEXT,
  core INTEGER,
  cprefix TEXT,
  cpostfix TEXT,
  initcon TEXT,
  replydelimiter TEXT,
  inputs TEXT,
  zones TEXT,
  buffersize TEXT,
  headers TEXT,
  features TEXT,
  volscale TEXT,
  protocol TEXT
);
INSERT INTO products VALUES (1, 'DENON', 'AVRX1000', 'AVR', ':50080/description.xml', '50023', 2014, '', ';Dc13;', NULL, ';Dc13;',
  'TV!SITV;BD!SIBD;Network![SINET]', '2', NULL, NULL, 'NOMODES', '0,-80', NULL);
INSERT INTO products VALUES (2, 'YAMAHA', 'RXV481', 'AVR', NULL, ':80', 2016, '', '', NULL, NULL,
  'TV!INPUTTV', '1', '1000', NULL, 'NOMODES', '0,0', NULL);
-- A network IR hub (type ^IRB): IR codes go to it as "sendir" lines on its TCP port; a code it
-- learns comes back as a "sendir" line in its 1000-character reply buffer.
INSERT INTO products VALUES (NULL, 'GLOBALCACHE', 'ITACHIP2IR', '^IRB', NULL, '4998', 2010, '', '', NULL, ';Dc13;',
  NULL, '1', '1000', NULL, 'NOMODES', NULL, NULL);

-- DeviceLoader: SELECT code,reply,command,feature,poll,repeat,type,replylogic,name,headers,
-- formposts,protocol,port FROM buttons WHERE make=.. AND type LIKE '<type>%' AND year<=<core>
-- AND (feature='CORE' ...) GROUP BY command ORDER BY _id.
-- command is the name the screens send (PWON/PWOFF power pair, VOLUP/VOLDOWN, MUTE);
-- names holding "?" are status questions queued after loading; code is the text sent.
-- A question's reply is the pattern (MyAV.findMatch) its answer must match; repeat > 0 resends
-- a held key every repeat ms; "%@" codes toggle, ",@" codes are sent in turn, poll ms apart.
CREATE TABLE buttons (
  _id INTEGER PRIMARY KEY,
  make TEXT,
  year INTEGER,
  type TEXT,
  command TEXT,
  code TEXT,
  reply TEXT,
  feature TEXT,
  poll INTEGER,
  repeat INTEGER,
  replylogic TEXT,
  name TEXT,
  headers TEXT,
  formposts TEXT,
  protocol TEXT,
  port TEXT
);
INSERT INTO buttons VALUES (2,  'DENON', 2000, 'AVR', 'PWOFF',   'PWSTANDBY', 'PW(ON|STANDBY)', 'CORE', 0, 0, NULL, 'Standby',       NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (3,  'DENON', 2000, 'AVR', 'VOLUP',   'MVUP',      'MV([0-9]+)',     'CORE', 0, 300, NULL, 'Volume up',     NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (4,  'DENON', 2000, 'AVR', 'VOLDOWN', 'MVDOWN',    'MV([0-9]+)',     'CORE', 0, 300, NULL, 'Volume down',   NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (5,  'DENON', 2000, 'AVR', 'MUTE',    'MUON%@MUOFF', 'MU(ON|OFF)',     'CORE', 0, 0, NULL, 'Mute',          NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (6,  'DENON', 2000, 'AVR', 'SITV',    'SITV',      'SI(.+)',         'CORE', 0, 0, NULL, 'TV',            NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (7,  'DENON', 2000, 'AVR', 'SIBD',    'SIBD',      'SI(.+)',         'CORE', 0, 0, NULL, 'Blu-ray',       NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (8,  'DENON', 2000, 'AVR', '?POWER',  'PW?',       '(?<=PW)(ON|STANDBY)', 'CORE', 0, 0, NULL, 'Power status',  NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (9,  'DENON', 2000, 'AVR', '?VOL',    'MV?',       '(?<=MV)[0-9]+',     'CORE', 0, 0, NULL, 'Volume status', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (10, 'DENON', 2000, 'AVR', '?INPUT',  'SI?',       '(?<=SI)[A-Z0-9]+',         'CORE', 0, 0, NULL, 'Input status',  NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (11, 'DENON', 2000, 'AVR', 'MOVIE',   'PWON,@SIBD', NULL,            'CORE', 500, 0, '1', 'Movie',       NULL, NULL, NULL, NULL);
-- An HTTP product (port ":<port>": no socket): each key POSTs the text after "----" to the path
-- before it; the reply of the ?VOL question fills the volume readout.
INSERT INTO buttons VALUES (12, 'YAMAHA', 2000, 'AVR', 'VOLUP',  '<controlip><port>/api/volume----up',  NULL, 'CORE', 0, 0, NULL, 'Volume up', 'Content-Type,@text/plain', NULL, NULL, NULL);
INSERT INTO buttons VALUES (13, 'YAMAHA', 2000, 'AVR', 'INPUTTV', '<controlip><port>/api/input----tv', NULL, 'CORE', 0, 0, NULL, 'TV', 'Content-Type,@text/plain', NULL, NULL, NULL);
INSERT INTO buttons VALUES (14, 'YAMAHA', 2000, 'AVR', '?VOL',   '<controlip><port>/api/volume----get', '(?<=<volume>)-?[0-9.]+', 'CORE', 0, 0, NULL, 'Volume status', 'Content-Type,@text/plain', NULL, NULL, NULL);
-- Two later models are paired before they take keys (ui/dialog/BridgeLogin; their rows by feature):
-- the RXA880 shows a PIN on its screen when PAIRINGSTART is posted, the PIN typed goes out with
-- PAIRINGSENDPIN (its body template is the headers column) and the token its reply holds
-- (PAIRINGSTART's pattern) is kept as <authcookie>; the RXV583 asks for a user and a password,
-- kept joined in Base64 (ENTRYONLY<b64>combine). The stand-in device answers /pair/grant.
INSERT INTO products VALUES (NULL, 'YAMAHA', 'RXA880', 'AVR', NULL, ':80', 2017, '', '', NULL, NULL,
  'TV!INPUTTV', '1', '1000', NULL, 'NOMODES,PINPAIR', '0,0', NULL);
INSERT INTO products VALUES (NULL, 'YAMAHA', 'RXV583', 'AVR', NULL, ':80', 2017, '', '', NULL, NULL,
  'TV!INPUTTV', '1', '1000', NULL, 'NOMODES,LOGIN', '0,0', NULL);
INSERT INTO buttons VALUES (NULL, 'YAMAHA', 2000, 'AVR', 'PAIRINGMSG', 'PIN', NULL, 'PINPAIR', 0, 0, NULL, 'Enter the PIN shown on the receiver.', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'YAMAHA', 2000, 'AVR', 'PAIRINGSTART', '<controlip><port>/pair/request----{"app":"myav"}', '(?<="token":")[a-z0-9]+', 'PINPAIR', 0, 0, NULL, 'Pair', 'Content-Type,@application/json', NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'YAMAHA', 2000, 'AVR', 'PAIRINGSENDPIN', '<controlip><port>/pair/grant----{"pin":"<pin>"}', NULL, 'PINPAIR', 0, 0, NULL, 'Send PIN', 'Content-Type,@application/json', NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'YAMAHA', 2000, 'AVR', 'PAIRINGMSG', 'USERPASS', NULL, 'LOGIN', 0, 0, NULL, 'Enter the user and password of the receiver.', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'YAMAHA', 2000, 'AVR', 'PAIRINGSTART', 'ENTRYONLY<b64>combine', NULL, 'LOGIN', 0, 0, NULL, 'Log in', NULL, NULL, NULL, NULL);

-- setup/LogoResizer: SELECT logo,_id,hratio,version FROM images WHERE scaled='<scale>', then
-- UPDATE images SET scaled='1'. logo names the asset images/<logo>.png; hratio (text, parsed
-- as a number) times the shorter screen side gives the scaled height.
CREATE TABLE images (
  _id INTEGER PRIMARY KEY,
  logo TEXT,
  hratio TEXT,
  version INTEGER,
  scaled TEXT
);
INSERT INTO images VALUES (1, 'back', '0.08', 1, '0');
INSERT INTO images VALUES (2, 'setup', '0.1', 1, '0');
INSERT INTO images VALUES (3, 'all_power_on', '0.1', 1, '0');
INSERT INTO images VALUES (4, 'all_power_off', '0.1', 1, '0');
INSERT INTO images VALUES (5, 'blank', '0.1', 1, '0');
INSERT INTO images VALUES (6, 'viewpager', '0.1', 1, '0');
INSERT INTO images VALUES (7, 'instruct1', '0.3', 1, '0');
INSERT INTO images VALUES (8, 'instruct3', '0.3', 1, '0');
INSERT INTO images VALUES (9, 'device_avr', '0.15', 1, '0');
INSERT INTO images VALUES (10, 'device_bdp', '0.15', 1, '0');
INSERT INTO images VALUES (11, 'device_set-top-box', '0.15', 1, '0');
INSERT INTO images VALUES (12, 'device_tv', '0.15', 1, '0');
INSERT INTO images VALUES (13, 'device_streamer', '0.15', 1, '0');
INSERT INTO images VALUES (14, 'device_lights', '0.15', 1, '0');
INSERT INTO images VALUES (15, 'device_hcpc', '0.15', 1, '0');
INSERT INTO images VALUES (16, 'device_projector', '0.15', 1, '0');
INSERT INTO images VALUES (17, 'device_amp', '0.15', 1, '0');
INSERT INTO images VALUES (18, 'device_ac', '0.15', 1, '0');
INSERT INTO images VALUES (19, 'btn_circle0', '0.1', 1, '0');
INSERT INTO images VALUES (20, 'btn_rectangle0', '0.1', 1, '0');
INSERT INTO images VALUES (21, 'btn_rectangle1', '0.1', 1, '0');
INSERT INTO images VALUES (22, 'btn_rectangle_un', '0.1', 1, '0');
INSERT INTO images VALUES (23, 'btn_rectmenu0', '0.1', 1, '0');
INSERT INTO images VALUES (24, 'btn_arrow0', '0.1', 1, '0');
INSERT INTO images VALUES (25, 'btn_arrow_900', '0.1', 1, '0');
INSERT INTO images VALUES (26, 'btn_inputnew', '0.1', 1, '0');
INSERT INTO images VALUES (27, 'btn_vol', '0.1', 1, '0');
INSERT INTO images VALUES (28, 'btn_volv', '0.1', 1, '0');
INSERT INTO images VALUES (29, 'btn_volp', '0.1', 1, '0');
INSERT INTO images VALUES (30, 'btn_volpv', '0.1', 1, '0');
INSERT INTO images VALUES (31, 'btn_vol0', '0.1', 1, '0');
INSERT INTO images VALUES (32, 'btn_volv0', '0.1', 1, '0');
INSERT INTO images VALUES (33, 'btn_volp0', '0.1', 1, '0');
INSERT INTO images VALUES (34, 'btn_volpv0', '0.1', 1, '0');
INSERT INTO images VALUES (35, 'powersymbol', '0.1', 1, '0');
INSERT INTO images VALUES (36, 'icon_mute', '0.1', 1, '0');
INSERT INTO images VALUES (37, 'icon_keyboard', '0.1', 1, '0');
INSERT INTO images VALUES (38, 'avhome', '0.1', 1, '0');
INSERT INTO images VALUES (39, 'dlna_logo', '0.1', 1, '0');
INSERT INTO images VALUES (40, 'bin_icon', '0.1', 1, '0');
INSERT INTO images VALUES (41, 'akeyboard', '0.1', 1, '0');
INSERT INTO images VALUES (42, 'jumpto', '0.1', 1, '0');
INSERT INTO images VALUES (43, 'transport_playb', '0.1', 1, '0');
INSERT INTO images VALUES (44, 'transport_pauseb', '0.1', 1, '0');
INSERT INTO images VALUES (45, 'transport_stopb', '0.1', 1, '0');
INSERT INTO images VALUES (46, 'transport_skip_backb', '0.1', 1, '0');
INSERT INTO images VALUES (47, 'transport_skip_forwardb', '0.1', 1, '0');
INSERT INTO images VALUES (48, 'transport_rewindb', '0.1', 1, '0');
INSERT INTO images VALUES (49, 'transport_fast_forwardb', '0.1', 1, '0');
INSERT INTO images VALUES (50, 'transport_ejectb', '0.1', 1, '0');
INSERT INTO images VALUES (51, 'folder_icon', '0.1', 1, '0');
INSERT INTO images VALUES (52, 'music_icon', '0.1', 1, '0');
INSERT INTO images VALUES (53, 'video_icon', '0.1', 1, '0');
INSERT INTO images VALUES (54, 'bin_icon_with_rubbish', '0.1', 1, '0');
INSERT INTO images VALUES (55, 'favstar', '0.1', 1, '0');
INSERT INTO images VALUES (56, 'anumpad', '0.1', 1, '0');
INSERT INTO images VALUES (57, 'icon_tv', '0.05', 1, '0');
INSERT INTO images VALUES (58, 'icon_radio', '0.05', 1, '0');
INSERT INTO images VALUES (59, 'icon_internet', '0.05', 1, '0');
INSERT INTO images VALUES (60, 'lighton', '0.1', 1, '0');
INSERT INTO images VALUES (61, 'lightoff', '0.1', 1, '0');
INSERT INTO images VALUES (62, 'rgb', '0.1', 1, '0');

-- DeviceDiscovery/DeviceScanner: SELECT * FROM discovery, read by position: 0 make tag,
-- 1 target port, 2 host (<lansubnet> is replaced), 3 UDP message, 4 local port or RANDOM,
-- 6 model regex, 7 name regex, 9-11 further regexes, 12 enabled ('true'), 14 replace list.
-- Columns 5, 8 and 13 are not read. The sender row is at the end.
CREATE TABLE discovery (
  make TEXT,
  port TEXT,
  host TEXT,
  message TEXT,
  localport TEXT,
  spare5 TEXT,
  modelregex TEXT,
  nameregex TEXT,
  spare8 TEXT,
  iscsignregex TEXT,
  iscregex TEXT,
  identifierregex TEXT,
  enabled TEXT,
  spare13 TEXT,
  replacelist TEXT
);

-- The cable provider's cloud model (DeviceDiscovery/ComcastDeviceLoader imports its boxes as
-- hosts "WEB---<deviceKey>"): an http... port needs no IP in the add-device wizard; the port is
-- the key URL on the account server (MyAV.accountServer replaces its host), the headers make
-- the body ("key=" + code) a form, signed with the account's consumer key and secret.
INSERT INTO products VALUES (NULL, 'COMCAST', 'XFINITYX1', 'CABLE', NULL,
  'https://xip.comcast.net/xip/proxy/rtune/device/<controlip>/key<post>', 2014, 'key=', '', NULL, NULL,
  NULL, '1', NULL, 'Content-Type,@application/x-www-form-urlencoded', 'NOMODES', NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'COMCAST', 2000, 'CABLE', 'POWER',       'POWER',   NULL, 'CORE', 0, 0, NULL, 'Power',        NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'COMCAST', 2000, 'CABLE', 'CHANNELUP',   'CH_UP',   NULL, 'CORE', 0, 0, NULL, 'Channel up',   NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'COMCAST', 2000, 'CABLE', 'CHANNELDOWN', 'CH_DOWN', NULL, 'CORE', 0, 0, NULL, 'Channel down', NULL, NULL, NULL, NULL);
-- Found by the searches (DeviceDiscovery): an IR hub answering the broadcast on 30303, a receiver
-- answering the ISCP query, and a player answering the discovery row below or the SSDP search
-- (its description's modelName). The ports are where runs on 127.0.0.1 reach them.
INSERT INTO products VALUES (NULL, 'KEENE', 'KIRA', '^IRB', NULL, '65432', 2014, '', '', NULL, NULL,
  NULL, '1', NULL, NULL, 'NOMODES', NULL, NULL);
INSERT INTO products VALUES (NULL, 'ONKYO', 'TXNR600', 'AVR', NULL, '60128', 2014, '', ';Dc13;', NULL, ';Dc13;',
  'TV!SLI12;Blu-ray!SLI10', '1', NULL, NULL, 'NOMODES', '0,-80', NULL);
-- The player takes its keys as UDP datagrams on its port (protocol UDP: remote2/CommandSender).
INSERT INTO products VALUES (NULL, 'GENERIC', 'MEDIAPLAYER1', 'STREAMER', NULL, '48900', 2014, '', ';Dc13;', NULL, ';Dc13;',
  NULL, '1', NULL, NULL, 'NOMODES', NULL, 'UDP');
-- Asked on a manual search: "MODEL=<model>" in the reply names the product, "NAME=" the device.
INSERT INTO discovery VALUES ('GENERIC', '48899', '<lansubnet>255', 'WHO IS THERE', 'RANDOM', NULL,
  '(?<=MODEL=)[\w-]+', '(?<=NAME=)[^\r\n]+', NULL, NULL, NULL, NULL, 'false', NULL, NULL);

-- A Blu-ray player (a source on the receiver's BD input; tests point its port at a stand-in).
INSERT INTO products VALUES (NULL, 'OPPO', 'BDP103', 'BDP', NULL, '23', 2014, '', ';Dc13;', NULL, ';Dc13;',
  NULL, '1', NULL, NULL, 'NOMODES', NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'OPPO', 2000, 'BDP', 'PWON',  'PWON',  NULL, 'CORE', 0, 0, NULL, 'Power on', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'OPPO', 2000, 'BDP', 'PWOFF', 'PWOFF', NULL, 'CORE', 0, 0, NULL, 'Standby',  NULL, NULL, NULL, NULL);

-- A light bridge (type !LIGHTS, model PHILIPSHUE: lights/LightLoader reads its lights). Pairing
-- (ui/dialog/BridgeLogin): PAIRINGSTART is posted every repeat ms until a reply matches its
-- reply pattern, the token (column 38, <authcookie>). Light rows fill <lightnum>; a level code
-- holds "¬%step,min,max¬%" (ButtonTouchListener), the +LIGHTHSV poll is the hue range.
INSERT INTO products VALUES (NULL, 'PHILIPS', 'PHILIPSHUE', '!LIGHTS', NULL, ':80', 2014, '', '', NULL, NULL,
  NULL, '1', '1000', NULL, 'NOMODES', NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, '!LIGHTS', 'PAIRINGMSG', 'NONE', NULL, 'CORE', 0, 0, NULL, 'Press the link button on the bridge.', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, '!LIGHTS', 'PAIRINGSTART', '<post>http://<controlip>/api----{"devicetype":"myav"}', '(?<="username":")[^"]+', 'CORE', 0, 5000, NULL, 'Pair', 'Content-Type,@application/json', NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, '!LIGHTS', 'LIGHTON', '<put>http://<controlip>/api/<authcookie>/lights/<lightnum>/state----{"on":true}', NULL, 'CORE', 0, 0, NULL, 'Light on', 'Content-Type,@application/json', NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, '!LIGHTS', 'LIGHTOFF', '<put>http://<controlip>/api/<authcookie>/lights/<lightnum>/state----{"on":false}', NULL, 'CORE', 0, 0, NULL, 'Light off', 'Content-Type,@application/json', NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, '!LIGHTS', '+LIGHTBRI', '<put>http://<controlip>/api/<authcookie>/lights/<lightnum>/state----{"bri":¬%25,1,254¬%}', NULL, 'CORE', 0, 300, NULL, 'Brighter', 'Content-Type,@application/json', NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, '!LIGHTS', '+LIGHTBRIDOWN', '<put>http://<controlip>/api/<authcookie>/lights/<lightnum>/state----{"bri":¬%25,1,254¬%}', NULL, 'CORE', 0, 300, NULL, 'Dimmer', 'Content-Type,@application/json', NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, '!LIGHTS', '+LIGHTHSV', '<put>http://<controlip>/api/<authcookie>/lights/<lightnum>/state----{"hue":<hue>,"sat":<sat>}', NULL, 'CORE', 65535, 0, NULL, 'Colour', 'Content-Type,@application/json', NULL, NULL, NULL);

-- The receiver's network source: the input written "[SINET]" is one of its own sources, which
-- RemoteButtonListener opens as NET, and the $GUI row lets it open the net-audio list (browse/
-- PlayerLayoutBuilder, ui/grid/NetAudioPoller on MyAV.receiverWebPort). Its second zone: the
-- ZONE2REPLACES pairs "from!to" rewrite every command while zone 2 is picked in the device's
-- settings (ZONE-2). PWON's "<wol>" part wakes the receiver (its MAC, column 31) before PWON, and
-- has it woken by ALLPOWERON and a room's power-on screen (crypto/DeviceLoader looks for "<wol>"
-- from the second row on, so PWON stands after the receiver's first row).
INSERT INTO buttons VALUES (NULL, 'DENON', 2000, 'AVR', 'PWON', '<wol>,@PWON', 'PW(ON|STANDBY)', 'CORE', 0, 0, NULL, 'Power on', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'DENON', 2000, 'AVR', 'SINET', 'SINET', 'SI(.+)', 'CORE', 0, 0, NULL, 'Network', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'DENON', 2000, 'AVR', '$GUI', '', NULL, 'CORE', 0, 0, NULL, 'Net audio', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'DENON', 2000, 'AVR', 'ZONE2REPLACES', 'MV!Z2%@SI!Z2%@MU!Z2MU%@PWSTANDBY!Z2OFF%@PW!Z2', NULL, 'CORE', 0, 0, NULL, 'Zone 2', NULL, NULL, NULL, NULL);

-- The receiver's tuner presets answer the channel keys (the widget's Ch+/Ch-, NoteListener).
INSERT INTO buttons VALUES (NULL, 'DENON', 2000, 'AVR', 'CHANNELUP',   'TPANUP',   NULL, 'CORE', 0, 0, NULL, 'Preset up',   NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'DENON', 2000, 'AVR', 'CHANNELDOWN', 'TPANDOWN', NULL, 'CORE', 0, 0, NULL, 'Preset down', NULL, NULL, NULL, NULL);

-- A TV on TCP: inputs names its channel list column in user_channels (freeview). CHSEND is the
-- channel number form remote2.KeyDispatcher uses ("eachnumber": each digit through the rows
-- named "0".."9"; its poll is the wait in ms between the rows it goes through).
INSERT INTO products VALUES (NULL, 'PHILIPS', '55PFT6510', 'TV', NULL, '1925', 2015, '', ';Dc13;', NULL, ';Dc13;',
  'freeview', '1', NULL, NULL, 'NOMODES,APPS', NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', 'POWER',  'KEY_POWER', NULL, 'CORE', 0, 0, NULL, 'Power', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', 'CHSEND', 'eachnumber', NULL, 'CORE', 5, 0, NULL, 'Channel', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', '0', 'KEY_0', NULL, 'CORE', 0, 0, NULL, '0', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', '1', 'KEY_1', NULL, 'CORE', 0, 0, NULL, '1', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', '2', 'KEY_2', NULL, 'CORE', 0, 0, NULL, '2', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', '3', 'KEY_3', NULL, 'CORE', 0, 0, NULL, '3', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', '4', 'KEY_4', NULL, 'CORE', 0, 0, NULL, '4', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', '5', 'KEY_5', NULL, 'CORE', 0, 0, NULL, '5', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', '6', 'KEY_6', NULL, 'CORE', 0, 0, NULL, '6', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', '7', 'KEY_7', NULL, 'CORE', 0, 0, NULL, '7', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', '8', 'KEY_8', NULL, 'CORE', 0, 0, NULL, '8', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', '9', 'KEY_9', NULL, 'CORE', 0, 0, NULL, '9', NULL, NULL, NULL, NULL);
-- Its apps (feature APPS): $APPLIST fetches the TV's app list (the LG XML form: reply names the
-- handler, replylogic the icon url) into the APPS_<model> column of user_channels; APPLOAD opens
-- one. Tests point the url's port (the stand-in device's HTTP port, 50080) at their stand-in.
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', '$APPLIST', 'http://<controlip>:50080/udap/api/data?target=applist_get&type=1', 'LGTVXMLHandler', 'APPS', 0, 0,
  'http://<controlip>:50080/udap/api/data?target=appicon_get&auid=<appauid>&appname=', 'Apps', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', 'APPLOAD', 'APP_LAUNCH <appauid> <appnamefull>', NULL, 'APPS', 0, 0, NULL, 'Open app', NULL, NULL, NULL, NULL);
-- A TV that sends its own channel list (inputs "$stationnum": the bar reads its device_channels
-- database): the ?CHANLIST question (feature CHANLIST) asks for it once the TV is connected, and
-- its JSON reply (replylogic maps the fields) fills that database (channel/ChannelImporter).
INSERT INTO products VALUES (NULL, 'PHILIPS', '55PUS7100', 'TV', NULL, '1925', 2016, '', ';Dc13;', NULL, ';Dc13;',
  '$stationnum', '1', NULL, NULL, 'NOMODES,CHANLIST', NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'PHILIPS', 2000, 'TV', '?CHANLIST', 'CHANLIST?', '\[.*\]', 'CHANLIST', 0, 0,
  'x----chanId=!sid----chanNum=!num----chanName=!name', 'Channels', NULL, NULL, NULL, NULL);

-- A 2014 TV paired by the PIN it shows (TvPairing, started by websocket/SamsungSocketConnector):
-- its pairing pages are on MyAV.tvPairingPort, tvServicePort and tvApiPort; its keys go over the
-- socket.io session on the service port (<samsungsocketurl> is the session pairing gets). The
-- PAIRINGMSG/PAIRINGSTART rows show the PIN field (ui/dialog/BridgeLogin) until column 38 holds it.
INSERT INTO products VALUES (NULL, 'SAMSUNG', 'UE40H6400', 'TV', NULL, 'ws://<controlip>:8000/socket.io/1/websocket/<samsungsocketurl>', 2014, '', '', NULL, NULL,
  NULL, '1', '1000', NULL, 'NOMODES', NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'SAMSUNG', 2014, 'TV', 'PAIRINGMSG', 'PIN', NULL, 'CORE', 0, 0, NULL, 'Enter the PIN shown on your TV', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'SAMSUNG', 2014, 'TV', 'PAIRINGSTART', 'ENTRYONLY', NULL, 'CORE', 0, 0, NULL, 'Pair', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'SAMSUNG', 2014, 'TV', 'POWER', 'KEY_POWER', NULL, 'CORE', 0, 0, NULL, 'Power', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'SAMSUNG', 2014, 'TV', 'TVVOLUP', 'KEY_VOLUP', NULL, 'CORE', 0, 0, NULL, 'Volume up', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'SAMSUNG', 2014, 'TV', 'TVVOLDOWN', 'KEY_VOLDOWN', NULL, 'CORE', 0, 0, NULL, 'Volume down', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'SAMSUNG', 2014, 'TV', 'TVMUTE', 'KEY_MUTE', NULL, 'CORE', 0, 0, NULL, 'Mute', NULL, NULL, NULL, NULL);

-- Streamers on a websocket (port a ws:// or wss:// url: MyAV.connectDevice, websocket/*): each
-- key is sent as its text, and a reply is read by the question rows' patterns: the answer to ?VOL
-- shows in the readout of the VOL row (replylogic 31: a value display in remote/MenuGridBuilder's
-- grid). Tests point the ports at their own websocket servers.
INSERT INTO products VALUES (NULL, 'GENERIC', 'WSPLAYER', 'STREAMER', NULL, 'ws://<controlip>:50090/remote', 2014, '', '', NULL, NULL,
  NULL, '1', '1000', NULL, 'NOMODES', NULL, NULL);
INSERT INTO products VALUES (NULL, 'GENERIC', 'WSSPLAYER', 'STREAMER', NULL, 'wss://<controlip>:50091/remote', 2014, '', '', NULL, NULL,
  NULL, '1', '1000', NULL, 'NOMODES', NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'GENERIC', 2000, 'STREAMER', 'POWER', 'POWER', NULL, 'CORE', 0, 0, NULL, 'Power', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'GENERIC', 2000, 'STREAMER', 'PLAY', 'PLAY', NULL, 'CORE', 0, 0, NULL, 'Play', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'GENERIC', 2000, 'STREAMER', 'VOLUP', 'VOLUP', NULL, 'CORE', 0, 0, NULL, 'Volume up', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'GENERIC', 2000, 'STREAMER', 'VOLDOWN', 'VOLDOWN', NULL, 'CORE', 0, 0, NULL, 'Volume down', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'GENERIC', 2000, 'STREAMER', '?VOL', 'VOL?', '(?<=VOL)[0-9]+', 'CORE', 0, 0, NULL, 'Volume status', NULL, NULL, NULL, NULL);
INSERT INTO buttons VALUES (NULL, 'GENERIC', 2000, 'STREAMER', 'VOL', 'VOL?', NULL, 'CORE', 0, 0, '31', 'Volume', NULL, NULL, NULL, NULL);
