#!/usr/bin/env bash
# Mirrors src/main/java into target/java (links to the files), leaving out the first commit's seven odd
# files (README); unpacks the AAR dependencies that Maven lists (classes onto the class paths, res/ for aapt), then
# runs Debian's aapt over the app's and the libraries' resources: R for the app and each library
# package, and target/resources.ap_ with the assets, which Robolectric loads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; A=$T/aar; PKG=com.brimeren.dijitalayna
rm -rf "$A" "$T/generated-sources/r" "$T/java"
python3 - <<'EOF'
import os
odd = {'kotlin/ExceptionsKt.kt', 'androidx/fragment/R$animator.java', 'androidx/lifecycle/runtime/R$id.java',
       'androidx/recyclerview/R$styleable.java', 'androidx/transition/PathMotion.java',
       'androidx/transition/UnsupportedFieldMessage.java', 'com/xwray/groupie/GroupUtils.java'}
for root, _, files in os.walk('src/main/java'):
    for f in files:
        rel = os.path.relpath(os.path.join(root, f), 'src/main/java')
        if rel in odd:
            continue
        os.makedirs(os.path.dirname(os.path.join('target/java', rel)), exist_ok=True)
        os.symlink(os.path.abspath(os.path.join(root, f)), os.path.join('target/java', rel))
EOF
mkdir -p "$A" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # the list Maven wrote, the classes folder
  { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    d=$A/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    rm -f "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/MANIFEST.MF
    true
  done
}
unpack $T/aars-main.txt $T/classes
unpack $T/aars-test.txt $T/test-classes

# aapt 1 reads Android 14's framework resources, not Android 15's
rm -rf $T/fw && mkdir -p $T/fw
unzip -qo $T/android-all-res.jar resources.arsc AndroidManifest.xml -d $T/fw
(cd $T/fw && zip -q0 ../framework.apk resources.arsc AndroidManifest.xml)

# copies of the libraries' res/, rewritten where aapt 1 rejects newer XML
python3 - "$A" <<'EOF'
import os, re, shutil, sys
a = sys.argv[1]
libs, pkgs, ids, declared = [], [], set(), set()
for name in sorted(os.listdir(a)):
    d = os.path.join(a, name)
    rtxt = os.path.join(d, 'R.txt')
    if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
        pkgs.append(re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1))
        ids.update(l.split()[2] for l in open(rtxt) if l.startswith('int id '))
    res = os.path.join(d, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    libs.append(res)
    for root, _, files in os.walk(res):
        if not os.path.basename(root).startswith('values'):
            continue
        for f in files:
            p = os.path.join(root, f)
            s = open(p, encoding='utf-8').read()
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', s)
            s = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', s)
            s = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%p?)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
            declared.update(re.findall(r'<item type="id" name="([^"]+)"', s))
            open(p, 'w', encoding='utf-8').write(s)
ids_dir = os.path.join(a, 'ids', 'values')
os.makedirs(ids_dir)
with open(os.path.join(ids_dir, 'ids.xml'), 'w') as f:
    f.write('<resources>\n' + ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids - declared)) + '</resources>\n')
open(os.path.join(a, 'res-dirs.txt'), 'w').write('\n'.join([os.path.dirname(ids_dir)] + libs))
open(os.path.join(a, 'packages.txt'), 'w').write(':'.join(sorted(set(pkgs))))
EOF

args=()
while read -r r; do args+=(-S "$r"); done < $A/res-dirs.txt
[ -d src/main/assets ] && args+=(-A src/main/assets)
# the stand-ins' packages get an R of their own too, from their resources in stubs/res
STUB_PACKAGES=com.stfalcon.chatkit
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${args[@]}" \
  -I $T/framework.apk --extra-packages "$(cat $A/packages.txt):$STUB_PACKAGES" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
EOF
