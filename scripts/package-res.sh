#!/usr/bin/env bash
# Packages src/main/res with the ids of the first commit's R.java into target/synergystorage.ap_ (loaded by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/generated-res
java scripts/GenPublic.java src/main/res target/generated-res src/main/java/com/syvovio/synergystorage/R.java
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S target/generated-res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/synergystorage.ap_
