#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar. Maven puts no AAR on a class path:
# each AAR's classes.jar is unpacked into target/classes. aapt then compiles src/main/res with the AARs' res/
# into target/daobu.ap_ (the resource apk Robolectric reads) and writes the libraries' R classes, compiled here.
# The app keeps its own src/main/java/com/zalsanix/daobu/R.java; res/values/public.xml pins its ids.
set -eu
t=target
rm -rf $t/aar-x $t/r && mkdir -p $t/classes $t/r $t/aar-x
res=() pkgs=()
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] || continue
  # aapt 1 reads no <id name=…>: write it the older way.
  find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/daobu.ap_ -J $t/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm $t/r/com/zalsanix/daobu/R.java
javac -nowarn -d $t/classes $(find $t/r -name R.java)
