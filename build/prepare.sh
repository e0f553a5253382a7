#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path, makes R with aapt,
# writes Robolectric's test_config.properties and compiles the native constants libraries.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native $T/aar-x

res_args=()
packages=(android.support.v4 de.dranevan.actionlist)
for aar in $T/aar/*.aar; do
    dir=$T/aar-x/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets \
    -S src/main/res "${res_args[@]}" -I $FRAMEWORK -J $T/generated-sources/r \
    --extra-packages "$extra" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=de.jdneuhaus.airhoists
PROPS

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for lib in native-lib ar-lib content-lib; do
    gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
        -DSERVER_URL="\"$SERVER_URL\"" \
        -DAR_CUSTOMER_CODE_VALUE="\"$AR_CUSTOMER_CODE\"" -DAR_ACCOUNT_KEY_VALUE="\"$AR_ACCOUNT_KEY\"" \
        -DAR_CATALOG_KEY_VALUE="\"$AR_CATALOG_KEY\"" -DAR_API_KEY_VALUE="\"$AR_API_KEY\"" \
        -DCONTENT_CUSTOMER_CODE_VALUE="\"$CONTENT_CUSTOMER_CODE\"" -DCONTENT_API_KEY_VALUE="\"$CONTENT_API_KEY\"" \
        -o $T/native/lib$lib.so src/main/c/$lib.c
done
