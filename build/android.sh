#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that maven-dependency-plugin copied, puts the
# support library's classes in target/classes and androidx.test's in target/test-aar-classes, links
# the app's and the AARs' resources with Debian's aapt into R sources and target/app.apk for
# Robolectric, and makes the lookup stand-in's certificate.
set -eu
cd "$(dirname "$0")/../target"
rm -rf aar && mkdir -p aar r classes test-aar-classes test-classes/com/android/tools
res=() pkgs=()
for aar in $(find aars -name '*.aar' | sort); do
    d=aar/${aar#aars/}
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    case $aar in aars/androidx/*) dest=test-aar-classes ;; *) dest=classes ;; esac
    unzip -qo "$d/classes.jar" -d "$dest"
    [ $dest = classes ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F app.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/app.apk
android_custom_package=com.welnetia.infomatic
END
rm -f lookup.p12
keytool -genkeypair -keystore lookup.p12 -storepass changeit -alias lookup -keyalg RSA \
    -dname CN=lookup.example -ext SAN=dns:lookup.example -validity 30 2>/dev/null
