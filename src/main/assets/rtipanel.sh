#!/system/bin/sh
# Firmware update, run as root by the panel's root-shell service after a Netfind firmwareUpdate:
# installs the package the set-up tool delivered (its path is kept by the app for the next start)
# and starts the panel again.
pm install -r "$1"
am start -n com.bravivel.rtipanel/.activities.RTIStartupActivity
