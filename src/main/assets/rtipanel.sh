#!/system/bin/sh
# Firmware update, run as root by the panel's root-shell service after a Netfind firmwareUpdate:
# installs the package the set-up tool delivered, whose path the app keeps under StartupInstallFile
# in its preferences file (RTIDatabaseCache.setStartupInstallFile), and starts the panel again.
file=$(sed -n 's:.*<string name="StartupInstallFile">\(.*\)</string>.*:\1:p' /data/user/0/com.bravivel.rtipanel/shared_prefs/RTIPanelAndroidCache.xml)
pm install -r "$file"
am start -n com.bravivel.rtipanel/.activities.RTIStartupActivity
