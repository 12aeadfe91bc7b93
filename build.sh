#!/bin/bash
set -e
cd "$(dirname "$0")"
command -v aapt2 && [ -f /usr/share/java/ivy.jar ] || { apt-get update; apt-get install -y aapt ivy; }
npm i
C=node_modules/@capacitor/android/capacitor/src/main
mkdir -p build
java -jar /usr/share/java/ivy.jar -types jar aar bundle -warn -cachepath build/cp
for a in $(tr : ' ' < build/cp); do
  d=build/${a##*/}; J=$J:$a
  [[ $a == *.aar ]] || continue
  unzip -qo $a -d $d; J=$J:$d/classes.jar
  P=$P:$(grep -Po '(?<=package=")[^"]*' $d/AndroidManifest.xml)
  [[ ! -d $d/res || $a == *splash* ]] || aapt2 compile --dir $d/res -o $d.zip
done
aapt2 compile --dir $C/res -o build/res.zip
aapt2 link -o build/app.apk --manifest src/main/AndroidManifest.xml -I $(grep -o '[^:]*android-all[^:]*' build/cp) \
  -A src/main/assets -A $C/assets --java build/r --custom-package com.getcapacitor.android --extra-packages ${P:1} build/*.zip
javac -d build/c -cp $J $(find $C/java src/*/java build/r -name '*.java')
java -cp build/c:src/test/resources$J org.junit.runner.JUnitCore tools.concourse.MainActivityTest
