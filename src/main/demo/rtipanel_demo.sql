-- The demo project: a panel project file as the controller's design tool writes it, in its
-- plainest form. src/main/assets/rtipanel_demo.db is made from this file:
--   rm -f src/main/assets/rtipanel_demo.db && python3 -c "import sqlite3; sqlite3.connect('src/main/assets/rtipanel_demo.db').executescript(open('src/main/demo/rtipanel_demo.sql').read())"
-- Pages are numbered from 0 with no gap; -1 means none; a page link of -2 goes back.
-- Colours are ARGB integers; TextProperties' low byte is the text size at 80 dpi.

CREATE TABLE SystemInfo (RTIAddress INTEGER, DeviceDPI INTEGER, GatewayInternetAddress TEXT, Orientations TEXT,
  DeviceWidth INTEGER, DeviceHeight INTEGER, DeviceWidthPortrait INTEGER, DeviceHeightPortrait INTEGER,
  DeviceWidthLandscape INTEGER, DeviceHeightLandscape INTEGER, DeviceStatusHeight INTEGER,
  BacklightProximityEnabled INTEGER, BacklightALSEnabled INTEGER, BacklightIgnoreFirstPress INTEGER, BacklightTimeout INTEGER,
  BacklightLevelActive INTEGER, BacklightLevelIdle INTEGER, BacklightLevelALSActiveBright INTEGER, BacklightLevelALSActiveDark INTEGER,
  BacklightLevelALSIdleBright INTEGER, BacklightLevelALSIdleDark INTEGER,
  NetworkDHCPEnabled INTEGER, NetworkStaticIPAddress INTEGER, NetworkStaticNetmask INTEGER, NetworkStaticGateway INTEGER,
  NetworkStaticDNSAddress1 INTEGER, NetworkStaticDNSAddress2 INTEGER,
  ClientID BLOB, ClientKey BLOB, ServerKey BLOB, RandomData BLOB, EID BLOB);
CREATE TABLE Pages (PageID INTEGER PRIMARY KEY, BackgroundColor INTEGER, BackgroundMode INTEGER, BackgroundImage INTEGER, BackgroundImageAlternate INTEGER);
CREATE TABLE Strings (StringID INTEGER PRIMARY KEY, Text TEXT);
CREATE TABLE ListFormatValues (ListID INTEGER, Value INTEGER, StringID INTEGER);
CREATE TABLE Images (ImageID INTEGER, SequenceNum INTEGER, TotalSize INTEGER, Data BLOB);
CREATE TABLE Sounds (SoundID INTEGER, SequenceNum INTEGER, TotalSize INTEGER, Data BLOB);
CREATE TABLE Buttons (ButtonID INTEGER PRIMARY KEY, PageID INTEGER, ParentButtonID INTEGER, ButtonType INTEGER,
  StringID INTEGER, ImageUp INTEGER, ImageDown INTEGER, SoundID INTEGER,
  SizeWPortrait INTEGER, SizeHPortrait INTEGER, SizeWLandscape INTEGER, SizeHLandscape INTEGER,
  PosXPortrait INTEGER, PosYPortrait INTEGER, PosXLandscape INTEGER, PosYLandscape INTEGER,
  Flags INTEGER, BackgroundColor INTEGER, TextColor INTEGER, BackgroundColorActive INTEGER, TextColorActive INTEGER,
  TextProperties INTEGER, ExtraProperties1 INTEGER, FontFace INTEGER, ControlStringID INTEGER,
  PageLink INTEGER, TriggerCode INTEGER, DestinationAddress INTEGER);
CREATE TABLE SysVarRefs (ButtonID INTEGER, SysVarID INTEGER, CharPosition INTEGER, Format TEXT, ArrayID INTEGER);
CREATE TABLE BarGraphs (BarGraphID INTEGER PRIMARY KEY, Min INTEGER, Max INTEGER, Steps INTEGER, FunctionCallID INTEGER);
CREATE TABLE ItemLists (ItemListID INTEGER PRIMARY KEY, RowHeight INTEGER, FunctionCallID INTEGER);
CREATE TABLE FunctionCalls (FunctionCallID INTEGER PRIMARY KEY, FunctionOrdinal INTEGER, Driver INTEGER, ProcessorAddress INTEGER,
  RepeatRate INTEGER, DynamicIncrement INTEGER, Parameter1 TEXT, Parameter2 TEXT, Parameter3 TEXT, Parameter4 TEXT);
CREATE TABLE TileSets (TileSetID INTEGER, Value INTEGER, NormalImageID INTEGER, ActiveImageID INTEGER);

-- One controller-side configuration: RTI address 1, 160 dpi, designed for 320x480 portrait and 480x320 landscape;
-- backlight: 30 s to idle, active 100, idle 20, light sensor off, first press not ignored; DHCP.
INSERT INTO SystemInfo VALUES (1, 160, '127.0.0.1:4110', 'PL', 320, 480, 320, 480, 480, 320, 0,
  0, 0, 0, 30, 100, 20, 100, 60, 40, 10, 1, 0, 0, 0, 0, 0,
  X'0102030405060708090A0B0C0D0E0F1011121314', X'64656D6F2D636C69656E742D6B657921', X'64656D6F2D7365727665722D6B657921', X'65666768696A6B6C6D6E6F707172737475767778', X'5254490000000001');

-- Pages: 0 Home, 1 Lights, 2 Lists, 3 Swipe, 4 Cameras. Page 0 tiles a background image (another in landscape).
INSERT INTO Pages VALUES (0, -15720384, 1, 10, 11);
INSERT INTO Pages VALUES (1, -14145496, 0, -1, -1);
INSERT INTO Pages VALUES (2, -16760768, 0, -1, -1);
INSERT INTO Pages VALUES (3, -13627344, 0, -1, -1);
INSERT INTO Pages VALUES (4, -14145496, 0, -1, -1);

-- Placeholder art: 1/2 the Lights button up (green) and down (dark green), 3/4 the switch off (grey) and on (amber),
-- 5 a list icon (blue circle), 10/11 background tiles (portrait blue, landscape purple).
INSERT INTO Images VALUES (1, 0, 187, X'89504E470D0A1A0A0000000D494844520000008C0000003208060000008E00333B000000824944415478DAEDDD310D00300845411421A33AEB942AE800E9D6FBC919206F27CAACB170021B05937BC19560100C8241300806C18060100C8241300806C18060100C8241300806C10806C12018048360100C0806C12018048360100C0806C12018048360108CA32018048360100C8241308241300806C120187E0AC6CCBF247BBE03C72B48531BD21C080000000049454E44AE426082');
INSERT INTO Images VALUES (2, 0, 188, X'89504E470D0A1A0A0000000D494844520000008C0000003208060000008E00333B000000834944415478DAEDDD310D003008454144E0A0AEEADF0755D001D2ADF7933340DE4E945963E104360A26F7822BC12018048360100C8201C12018048360100C8201C12018048360100C82110C8241300806C12018100C8241300806C12018100C8241300806C120184741300806C12018048360048360100C824130FC148C997F49F67C07D389C640C06F66720000000049454E44AE426082');
INSERT INTO Images VALUES (3, 0, 114, X'89504E470D0A1A0A0000000D494844520000003C0000001E080600000070987D4F000000394944415478DAEDCF310100000803A0255EFF4F0BD8400E0290B6F3498485858585858585858585858585858585858585858585858585856F0B766F12390A9DD80F0000000049454E44AE426082');
INSERT INTO Images VALUES (4, 0, 117, X'89504E470D0A1A0A0000000D494844520000003C0000001E080600000070987D4F0000003C4944415478DAEDCF3101000004003021F40F209D0614D0C08E055874E57C12C2C2C2C2C2C2C2C2C2C2C2C2C2C2C2C2C2C2C2C2C2C2C2C2C2C2C2B7050C1CD1772C8E2E480000000049454E44AE426082');
INSERT INTO Images VALUES (5, 0, 133, X'89504E470D0A1A0A0000000D4948445200000018000000180806000000E0773DF80000004C4944415478DA6360180C40AFFBFF7F6C98268652C532520D27C912720D27CA124A0DC76B09B50CC769C9D0B680DA866358326AC108B06034A3D1BD3C1AB8E29A2E150E5DAA4CBA54FAD402000F8512BD4FABCCBC0000000049454E44AE426082');
INSERT INTO Images VALUES (10, 0, 82, X'89504E470D0A1A0A0000000D49484452000000100000001008060000001FF3FF61000000194944415478DA63903048F84F0966183560D4805103868B0100FBC7A7107CB59ACA0000000049454E44AE426082');
INSERT INTO Images VALUES (11, 0, 82, X'89504E470D0A1A0A0000000D49484452000000100000001008060000001FF3FF61000000194944415478DA63F09048F84F0966183560D4805103868B0100FAA6BF10E8ADCD9E0000000049454E44AE426082');
-- Sound 1: a short 880 Hz beep (8 kHz, 8-bit WAV), stored in two chunks.
INSERT INTO Sounds VALUES (1, 0, 844, X'524946464403000057415645666D74201000000001000100401F0000401F000001000800646174612003000080A6BAB4966D4D44567CA3BAB699714F445478A0B9B79C74514451749CB7B9A07854444F7199B6BAA37C56444D6D96B4BAA67F59454B6992B2BBA9835C4549668EB0BBAB875F4648638BAEBCAE8B6348465F87ABBBB08E6649455C83A9BBB292694B455980A6BAB4966D4D44567CA3BAB699714F445478A0B9B79C74514451749CB7B9A07854444F7199B6BAA37C56444D6D96B4BAA68059454B6992B2BBA9835C4549668EB0BBAB875F4648638BAEBCAE8B6348465F87ABBBB08E6649455C83A9BBB292694B455980A6BAB4966D4D44567CA3BAB699714F445478A0B9B79C74514451749CB7B9A07854444F7199B6BAA37C56444D6D96B4BAA67F59454B6992B2BBA9835C4549668EB0BBAB875F4648638BAEBCAE8B6348465F87ABBBB08E6649455C83A9BBB292694B45597FA6BAB4966D4D44567CA3BAB699714F445478A0B9B79C74514451749CB7B9A07854444F7199B6BAA37C56444D6D96B4BAA67F59454B6992B2BBA9835C4549668EB0BBAB875F4648638BAEBCAE8B6348465F87ABBBB08E6649455C83A9BBB292694B455980A6BAB4966D4D44567CA3BAB699714F445478A0B9B79C74514451749CB7B9A07854444F7199B6BAA37C56444D6D96B4BAA67F59454B6992');
INSERT INTO Sounds VALUES (1, 1, 844, X'B2BBA9835C4549668EB0BBAB875F4648638BAEBCAE8B6348465F87ABBBB08E6649455C83A9BBB292694B455980A6BAB4966D4D44567CA3BAB699714F445478A0B9B79C74514451749CB7B9A07854444F7199B6BAA37C56444D6D96B4BAA67F59454B6992B2BBA9835C4549668EB0BBAB875F4648638BAEBCAE8B6348465F87ABBBB08E6649455C83A9BBB292694B45597FA6BAB4966D4D44567CA3BAB699714F445478A0B9B79C74514451749CB7B9A07854444F7199B6BAA37C56444D6D96B4BAA68059454B6992B2BBA9835C4549668EB0BBAB875F4648638BAEBCAE8B6348465F87ABBBB08E6649455C83A9BBB292694B455980A6BAB4966D4D44567CA3BAB699714F445478A0B9B79C74514451749CB7B9A07854444F7199B6BAA37C56444D6D96B4BAA67F59454B6992B2BBA9835C4549668EB0BBAB875F4648638BAEBCAE8B6348465F87ABBBB08E6649455C83A9BBB292694B4559');

INSERT INTO Strings VALUES (1, 'Arial');
INSERT INTO Strings VALUES (2, 'RTISym.ttf');
INSERT INTO Strings VALUES (3, 'Lights');
INSERT INTO Strings VALUES (4, 'Status: ');
INSERT INTO Strings VALUES (5, 'Lists');
INSERT INTO Strings VALUES (6, 'Swipe');
INSERT INTO Strings VALUES (7, 'Cameras');
INSERT INTO Strings VALUES (8, 'Back');
INSERT INTO Strings VALUES (9, 'Close');
INSERT INTO Strings VALUES (10, 'Open URL');
INSERT INTO Strings VALUES (11, 'Send logs');
INSERT INTO Strings VALUES (12, 'Log');
INSERT INTO Strings VALUES (13, 'Vol +');
INSERT INTO Strings VALUES (14, 'Vol -');
INSERT INTO Strings VALUES (15, 'Vol 50%');
INSERT INTO Strings VALUES (16, 'RTSP 30%');
INSERT INTO Strings VALUES (17, 'Movie');
INSERT INTO Strings VALUES (18, 'Fan');
INSERT INTO Strings VALUES (19, 'Porch');
INSERT INTO Strings VALUES (20, 'Garden');
INSERT INTO Strings VALUES (21, 'Page one');
INSERT INTO Strings VALUES (22, 'Page two');
INSERT INTO Strings VALUES (23, 'Play');
INSERT INTO Strings VALUES (24, 'Stop');
INSERT INTO Strings VALUES (25, 'Fan: ');
INSERT INTO Strings VALUES (26, 'Off');
INSERT INTO Strings VALUES (27, 'On');
INSERT INTO Strings VALUES (28, '');
INSERT INTO Strings VALUES (29, 'Tunnel: ');
INSERT INTO Strings VALUES (40, 'IOS!CLOSEVIEW');
INSERT INTO Strings VALUES (41, 'OPENURL!http://127.0.0.1/');
INSERT INTO Strings VALUES (42, 'IOS!SENDLOGS');
INSERT INTO Strings VALUES (43, 'IOS!LOGMESSAGE Hello from the demo');
INSERT INTO Strings VALUES (44, 'INTERCOM!VOL_UP');
INSERT INTO Strings VALUES (45, 'INTERCOM!VOL_DOWN');
INSERT INTO Strings VALUES (46, 'INTERCOM!VOL_SET:50');
INSERT INTO Strings VALUES (47, 'RTSP!VOL_SET:30');
INSERT INTO Strings VALUES (48, 'MJPEG!VIEW!http://demo:demo@127.0.0.1:8081/video.mjpg');
INSERT INTO Strings VALUES (49, 'RTSP!VIEW!1!rtsp://127.0.0.1:8554/demo!10!1');
INSERT INTO Strings VALUES (50, 'RTSP!PLAY');
INSERT INTO Strings VALUES (51, 'RTSP!STOP');
-- List format 1: a boolean shown as Off / On.
INSERT INTO ListFormatValues VALUES (1, 0, 26);
INSERT INTO ListFormatValues VALUES (1, 1, 27);

-- Variables: 1000 string, 1001 bool, 1002 int, 1003 int, 1004 image URL, 1005 bool, 1006 bool; list 1100.
-- Page 0, Home
-- text and image, sound, link to Lights, trigger 101
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (1, 0, NULL, 0, 3, 1, 2, 1, 140, 50, 140, 50, 10, 10, 10, 10, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, 1, 101, 1);
-- text built from variable 1000 after "Status: "
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (2, 0, NULL, 0, 4, -1, -1, -1, 150, 50, 310, 50, 160, 10, 160, 10, 0, -14803426, -1, -8869136, -16777216, 9, 0, 1, -1, -1, -1, 1);
INSERT INTO SysVarRefs VALUES (2, 1000, 8, 'S:', NULL);
-- switch on 1001
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (3, 0, NULL, 3, 28, 3, 4, -1, 140, 40, 140, 40, 10, 70, 10, 70, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -1, 103, 1);
INSERT INTO SysVarRefs VALUES (3, 1001, NULL, '%SW', NULL);
-- gauge on 1002
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (4, 0, NULL, 7, 28, -1, -1, -1, 150, 30, 310, 30, 160, 70, 160, 70, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -1, -1, 1);
INSERT INTO SysVarRefs VALUES (4, 1002, NULL, '%BG', 1);
-- horizontal bar graph on 1003, sends driver command 1
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (5, 0, NULL, 2, 28, -1, -1, -1, 250, 40, 400, 40, 10, 120, 10, 120, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -1, -1, 1);
INSERT INTO SysVarRefs VALUES (5, 1003, NULL, '%BG', 2);
-- vertical bar graph on 1002, sends driver command 1
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (6, 0, NULL, 2, 28, -1, -1, -1, 40, 150, 40, 150, 270, 120, 430, 120, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -1, -1, 1);
INSERT INTO SysVarRefs VALUES (6, 1002, NULL, '%BG', 3);
-- links to the pages
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (7, 0, NULL, 0, 5, -1, -1, -1, 120, 40, 120, 40, 10, 180, 10, 180, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, 2, 107, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (8, 0, NULL, 0, 6, -1, -1, -1, 120, 40, 120, 40, 10, 230, 140, 180, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, 3, 108, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (9, 0, NULL, 0, 7, -1, -1, -1, 120, 40, 120, 40, 10, 280, 270, 180, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, 4, 109, 1);
-- "Fan: " and 1005 through list format 1, in the bundled font; shown while 1001 is on
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (10, 0, NULL, 0, 25, -1, -1, -1, 120, 40, 120, 40, 140, 180, 10, 230, 0, -14803426, -1, -8869136, -16777216, 9, 0, 2, -1, -1, -1, 1);
INSERT INTO SysVarRefs VALUES (10, 1005, 5, 'B:', 1);
INSERT INTO SysVarRefs VALUES (10, 1001, NULL, '%VI', NULL);
-- dynamic image from 1004; inactive while 1005 is on
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (11, 0, NULL, 0, 28, -1, -1, -1, 120, 80, 120, 80, 140, 230, 140, 230, 0, -14803426, -1, -8869136, -16777216, 9, 0, 1, -1, -1, -1, 1);
INSERT INTO SysVarRefs VALUES (11, 1004, NULL, '%DI', NULL);
INSERT INTO SysVarRefs VALUES (11, 1005, NULL, '%IN', NULL);
-- the tunnel state, a local status variable
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (12, 0, NULL, 0, 29, -1, -1, -1, 300, 30, 300, 30, 10, 330, 10, 280, 0, -14803426, -1, -8869136, -16777216, 7, 0, 1, -1, -1, -1, 1);
INSERT INTO SysVarRefs VALUES (12, 64850, 8, 'I:%d', NULL);
-- Page 1, Lights: back and the control strings
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (20, 1, NULL, 0, 8, -1, -1, -1, 100, 40, 100, 40, 10, 10, 10, 10, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -2, 120, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (21, 1, NULL, 0, 9, -1, -1, -1, 145, 40, 145, 40, 10, 60, 10, 60, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, 40, -1, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (22, 1, NULL, 0, 10, -1, -1, -1, 145, 40, 145, 40, 165, 60, 165, 60, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, 41, -1, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (23, 1, NULL, 0, 11, -1, -1, -1, 145, 40, 145, 40, 10, 110, 320, 60, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, 42, -1, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (24, 1, NULL, 0, 12, -1, -1, -1, 145, 40, 145, 40, 165, 110, 10, 110, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, 43, -1, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (25, 1, NULL, 0, 13, -1, -1, -1, 145, 40, 145, 40, 10, 160, 165, 110, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, 44, -1, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (26, 1, NULL, 0, 14, -1, -1, -1, 145, 40, 145, 40, 165, 160, 320, 110, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, 45, -1, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (27, 1, NULL, 0, 15, -1, -1, -1, 145, 40, 145, 40, 10, 210, 10, 160, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, 46, -1, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (28, 1, NULL, 0, 16, -1, -1, -1, 145, 40, 145, 40, 165, 210, 165, 160, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, 47, -1, -1, 1);
-- Page 2, Lists: a scrolling list of 1100 (row press: driver command 2, then back) and a static list
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (30, 2, NULL, 0, 8, -1, -1, -1, 100, 40, 100, 40, 10, 10, 10, 10, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -2, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (31, 2, NULL, 6, 28, -1, -1, -1, 145, 240, 225, 240, 10, 60, 10, 60, 0, -14803426, -1, -8869136, -16777216, 9, 0, 1, -1, -2, -1, 1);
INSERT INTO SysVarRefs VALUES (31, 1100, NULL, '%SL', 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (32, 2, NULL, 8, 28, -1, -1, -1, 145, 240, 225, 240, 165, 60, 245, 60, 0, -14803426, -1, -8869136, -16777216, 9, 40, 1, -1, -1, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (33, 2, 32, 9, 17, 5, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -1, 201, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (34, 2, 32, 9, 18, 5, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -1, 202, 1);
INSERT INTO SysVarRefs VALUES (34, 1001, NULL, '%LI', NULL);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (35, 2, 32, 9, 19, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -1, 203, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (36, 2, 32, 9, 20, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -1, 204, 1);
INSERT INTO SysVarRefs VALUES (36, 1005, NULL, '%LI', NULL);
-- Page 3, Swipe: a swipe view with two pages of one button each
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (40, 3, NULL, 0, 8, -1, -1, -1, 100, 40, 100, 40, 10, 10, 10, 10, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -2, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (41, 3, NULL, 10, 28, -1, -1, -1, 300, 200, 460, 200, 10, 60, 10, 60, 0, -14803426, -1, -8869136, -16777216, 9, 0, 1, -1, -1, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (42, 3, 41, 0, 21, -1, -1, -1, 200, 60, 200, 60, 20, 20, 20, 20, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -1, 301, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (43, 3, 41, 0, 22, -1, -1, -1, 200, 60, 200, 60, 320, 20, 480, 20, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -1, 302, 1);
-- Page 4, Cameras: an MJPEG view shown while 1006 is on, an RTSP view, play and stop
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (50, 4, NULL, 0, 8, -1, -1, -1, 100, 40, 100, 40, 10, 10, 10, 10, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, -1, -2, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (51, 4, NULL, 4, 28, -1, -1, -1, 300, 120, 220, 160, 10, 60, 10, 60, 0, -16777216, -1, -8869136, -16777216, 9, 0, 1, 48, -1, -1, 1);
INSERT INTO SysVarRefs VALUES (51, 1006, NULL, '%VI', NULL);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (52, 4, NULL, 14, 28, -1, -1, -1, 300, 120, 220, 160, 10, 190, 250, 60, 0, -16777216, -1, -8869136, -16777216, 9, 0, 1, 49, -1, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (53, 4, NULL, 0, 23, -1, -1, -1, 100, 40, 100, 40, 10, 320, 10, 230, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, 50, -1, -1, 1);
INSERT INTO Buttons (ButtonID, PageID, ParentButtonID, ButtonType, StringID, ImageUp, ImageDown, SoundID, SizeWPortrait, SizeHPortrait, SizeWLandscape, SizeHLandscape, PosXPortrait, PosYPortrait, PosXLandscape, PosYLandscape, Flags, BackgroundColor, TextColor, BackgroundColorActive, TextColorActive, TextProperties, ExtraProperties1, FontFace, ControlStringID, PageLink, TriggerCode, DestinationAddress) VALUES (54, 4, NULL, 0, 24, -1, -1, -1, 100, 40, 100, 40, 120, 320, 120, 230, 0, -13734200, -1, -8869136, -16777216, 9, 0, 1, 51, -1, -1, 1);

INSERT INTO BarGraphs VALUES (1, 0, 100, 100, -1);
INSERT INTO BarGraphs VALUES (2, 0, 100, 100, 1);
INSERT INTO BarGraphs VALUES (3, 0, 100, 100, 1);
INSERT INTO ItemLists VALUES (1, 40, 2);
-- Driver commands: 1 sets a level (the slider value, then a name), 2 selects a row (the row, then the window top).
INSERT INTO FunctionCalls VALUES (1, 7, 3, 1, 200, 1, 'D:', 'S:level', NULL, NULL);
INSERT INTO FunctionCalls VALUES (2, 12, 3, 1, 0, 0, 'D:', NULL, NULL, NULL);
