4
http://update.example/upload/filemanager_1.3.apk
Version 1.3:
Faster media scan.
Browsing inside tar archives.
