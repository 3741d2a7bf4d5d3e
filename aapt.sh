#!/bin/bash
# Unpacks the AndroidX AARs, puts their classes beside ours and builds R and the resource apk with aapt.
# The packages app, app.pressure and app.dialog import or use R of their own: they get a copy too.
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r
res=() pkgs=(app app.pressure app.dialog)
for a in $t/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    sed -i -e "/<attr name=\"android:lStar\"\/>/d" -e "s|<id name=\(\"[^\"]*\"\)/>|<item type=\"id\" name=\1/>|g" "$d"/res/values/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages $extra} -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
