#!/usr/bin/env bash
# Unpacks the AARs, compiles the resources with aapt 1 and writes every R class (see shared BUILD.md).
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/resources.ap_ ] && [ -z "$(find pom.xml tools src/main/AndroidManifest.xml src/main/res -newer target/resources.ap_)" ] && exit 0
exec python3 - <<'PY'
import glob, os, re, shutil, subprocess, zipfile
T, X = os.path.abspath('target'), 'target/aar/x'
G = T + '/generated-sources/r'
shutil.rmtree(X, True); shutil.rmtree(G, True); os.makedirs(G)
for kind, dest in ('main', T + '/classes'), ('test', T + '/test-classes'):
    for a in sorted(glob.glob(f'target/aar/{kind}/*.aar')):
        d = f'{X}/{kind}/' + os.path.basename(a)[:-4]
        zipfile.ZipFile(a).extractall(d)
        for j in glob.glob(d + '/classes.jar') + glob.glob(d + '/libs/*.jar'):
            zipfile.ZipFile(j).extractall(dest)
libs = sorted(glob.glob(X + '/main/*/'))
for f in glob.glob(X + '/main/*/res/**/*.xml', recursive=True):
    s = open(f, encoding='utf-8').read()
    if os.path.basename(os.path.dirname(f)).startswith('values'):
        t = re.sub(r'<id (name="[^"]*")\s*(/>|>\s*</id>)', r'<item type="id" \1/>', s)
        t = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), t)
    else:
        t = s.replace('"@id/', '"@+id/')
    if t != s:
        open(f, 'w', encoding='utf-8').write(t)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
for d in libs:
    if os.path.isdir(d + 'res'):
        cmd += ['-S', d + 'res']
subprocess.run(cmd + ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', G, '--custom-package',
                      'com.evdelia.webaxn.ui', '--output-text-symbols', T, '-F', T + '/resources.ap_'], check=True)
final = {}
for l in open(T + '/R.txt'):
    p = l.split(None, 3)
    final[p[1], p[2]] = p
pkgs = {}
for d in libs:
    if os.path.exists(d + 'R.txt'):
        pkg = re.search(r'package="([^"]+)"', open(d + 'AndroidManifest.xml').read()).group(1)
        for l in open(d + 'R.txt'):
            p = l.split(None, 3)
            if len(p) == 4 and (p[1], p[2]) in final:
                pkgs.setdefault(pkg, {}).setdefault(p[1], {})[p[2]] = final[p[1], p[2]]
for pkg, types in pkgs.items():
    d = G + '/' + pkg.replace('.', '/')
    os.makedirs(d, exist_ok=True)
    with open(d + '/R.java', 'w') as o:
        o.write(f'package {pkg};\npublic final class R {{\n')
        for t, syms in types.items():
            o.write(f'public static final class {t} {{\n')
            o.writelines(f'public static final {p[0]} {n} = {p[3].strip()};\n' for n, p in syms.items())
            o.write('}\n')
        o.write('}\n')
os.makedirs(T + '/test-classes/com/android/tools', exist_ok=True)
open(T + '/test-classes/com/android/tools/test_config.properties', 'w').write(f'android_resource_apk={T}/resources.ap_\n')
PY
