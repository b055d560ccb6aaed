#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
# unpack the AARs, make R and the resources APK with aapt, compile the AIDL interfaces,
# write Robolectric's test config, and make the stub server's hosts file and TLS key.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-test-classes $GEN/r $GEN/aidl $T/aar

# 1. AARs: classes into the class path, resources and packages for aapt.
res_args=()
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  dest=$T/classes
  case "$name" in androidx.test*) dest=$T/aar-test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

# 2. aapt: the app's R (and one per library package) and the resources APK.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK --extra-packages "$extra" -J $GEN/r -F $T/resources.ap_
# The app keeps its own Manifest.java (the permission names); aapt's copy would clash with it.
rm -f $GEN/r/jp/cyderen/android/Manifest.java

# 3. aidl.
find src/main/aidl -name '*.aidl' -print0 | xargs -0 -r aidl --lang=java -I src/main/aidl -o $GEN/aidl

# 4. Robolectric reads this from the test class path.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=jp.cyderen.android
PROPS

# 5. The stub server: every host name the app uses points at this machine, over TLS the JVM trusts.
S=$T/stub-server
mkdir -p $S
grep -ohE 'https?://[a-z0-9.-]+\.notify-service\.example' src/main/java/jp/cyderen/android/define/CyderenDefine.java \
  | sed -E 's#https?://##' | sort -u | sed 's/^/127.0.0.1 /' > $S/hosts
if [ ! -f $S/truststore.jks ]; then
  keytool -genkeypair -keystore $S/server.jks -storepass changeit -keypass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=*.notify-service.example" \
    -ext "SAN=dns:*.notify-service.example,dns:notify-service.example" >/dev/null 2>&1
  keytool -exportcert -keystore $S/server.jks -storepass changeit -alias server -file $S/server.cer >/dev/null 2>&1
  keytool -importcert -noprompt -storetype JKS -keystore $S/truststore.jks -storepass changeit -alias server -file $S/server.cer >/dev/null 2>&1
fi
