#!/usr/bin/env bash
# Builds the project's native library: bash src/main/cpp/build.sh <outdir>  ->  <outdir>/libdlib.so
# Needs: g++, a JDK, Debian's libdlib-dev libopencv-imgproc-dev libopencv-objdetect406 libgif-dev.
set -euo pipefail
out=$(mkdir -p "$1" && cd "$1" && pwd)
src=$(cd "$(dirname "$0")" && pwd)
: "${JAVA_HOME:=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
inc=(-I/usr/include/opencv4)
# libopencv-objdetect-dev drags in ~440 MB; only its headers are needed, taken from the package.
if [ ! -f /usr/include/opencv4/opencv2/objdetect.hpp ]; then
  hdr="$out/objdetect-dev"
  if [ ! -f "$hdr/usr/include/opencv4/opencv2/objdetect.hpp" ]; then
    mkdir -p "$hdr"
    (cd "$hdr" && apt-get download libopencv-objdetect-dev >/dev/null && dpkg -x libopencv-objdetect-dev_*.deb .)
  fi
  inc+=(-I"$hdr/usr/include/opencv4")
fi
[ "$out/libdlib.so" -nt "$src/face_masking_jni.cpp" ] && [ "$out/libdlib.so" -nt "$src/gif_jni.cpp" ] \
  && [ "$out/libdlib.so" -nt "$0" ] && exit 0
g++ -O2 -std=c++17 -Wno-psabi -shared -fPIC -fvisibility=hidden -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" "${inc[@]}" \
  "$src/face_masking_jni.cpp" "$src/gif_jni.cpp" -o "$out/libdlib.so" \
  -Wl,--no-as-needed -l:libdlib.so.19.1 -l:libopencv_objdetect.so.406 -lopencv_imgproc -lopencv_core \
  -l:liblapack.so.3 -l:libblas.so.3 -lgif
