#!/usr/bin/env bash
# Installs Debian's aapt, the framework resources it links against, and unzip, when missing.
set -euo pipefail
if command -v aapt >/dev/null && command -v unzip >/dev/null \
    && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
$sudo apt-get update
$sudo apt-get install -y aapt android-framework-res unzip
