#!/usr/bin/env python3
"""Links the app's sources and resources for the Maven build.

Links each file of src/main/java and stubs/ that build/compiled-sources.txt lists into
target/listed-sources, the source folder that the build compiles, and each test of src/test/java
that build/compiled-tests.txt lists into target/listed-tests.

Unpacks every AAR that Maven copied to target/aar-files, puts its classes into target/classes,
rewrites the library resources that aapt 1 cannot read, links them with src/main/res into the
R classes (target/generated-sources/r) and target/resources.ap_, and writes the properties file
through which Robolectric finds them.
Usage: link_resources.py <project dir> <framework-res.apk>
"""
import os, re, shutil, subprocess, sys, zipfile

LSTAR = 0x01010648

def unpack(aar, dest, classes):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    jars = [os.path.join(dest, 'classes.jar')]
    libs = os.path.join(dest, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if not n.startswith('META-INF/') or n.startswith('META-INF/services/'):
                        z.extract(n, classes)

def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    def styleable(m):
        body, seen, out = m.group(2), set(), []
        for line in body.split('\n'):
            a = re.search(r'<attr (?:format="[^"]*" )?name="(android:[^"]+)"(?: format="[^"]*")?', line)
            if a:
                line = re.sub(r' format="[^"]*"', '', line)
            key = line.strip()
            if key.startswith('<attr ') and key.endswith('/>'):
                if key in seen:
                    continue
                seen.add(key)
            out.append(line)
        return m.group(1) + '\n'.join(out) + m.group(3)
    return re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', styleable, text, flags=re.S)

def fix_res(res):
    for root, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            text = open(p, encoding='utf-8').read()
            new = text
            if os.path.basename(root).startswith('values'):
                new = fix_values(new)
            else:
                new = re.sub(r'\s*android:lStar="[^"]*"', '', new)
                new = re.sub(r'"@id/', '"@+id/', new)
            if new != text:
                open(p, 'w', encoding='utf-8').write(new)

def add_lstar(rfile):
    text = open(rfile, encoding='utf-8').read()
    m = re.search(r'(public static final int\[\] ColorStateListItem = \{)([^}]*)(\};)', text)
    if not m or 'ColorStateListItem_android_lStar' in text:
        return
    old = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    new = sorted(old + [LSTAR])
    text = text[:m.start(2)] + '\n            ' + ', '.join('0x%08x' % v for v in new) + '\n        ' + text[m.end(2):]
    def renum(f):
        return f.group(1) + str(new.index(old[int(f.group(2))])) + ';'
    text = re.sub(r'(public static (?:final )?int ColorStateListItem_\w+ = )(\d+);', renum, text)
    text = text.replace(m.group(1), 'public static final int ColorStateListItem_android_lStar = %d;\n        %s'
                        % (new.index(LSTAR), m.group(1)), 1)
    open(rfile, 'w', encoding='utf-8').write(text)

def list_sources(project, target, listing, into):
    """Links each listed file (a path from the project folder) below its source root."""
    listed = os.path.join(target, into)
    shutil.rmtree(listed, ignore_errors=True)
    roots = ('src/main/java/', 'src/test/java/', 'stubs/')
    for line in open(os.path.join(project, 'build', listing), encoding='utf-8'):
        path = line.split('#')[0].strip()
        if path:
            rel = next(path[len(r):] for r in roots if path.startswith(r))
            if not os.path.lexists(os.path.join(listed, rel)):
                os.makedirs(os.path.dirname(os.path.join(listed, rel)), exist_ok=True)
                os.symlink(os.path.join(project, path), os.path.join(listed, rel))

def main(project, framework):
    target = os.path.join(project, 'target')
    list_sources(project, target, 'compiled-sources.txt', 'listed-sources')
    list_sources(project, target, 'compiled-tests.txt', 'listed-tests')
    aars, classes = os.path.join(target, 'aars'), os.path.join(target, 'classes')
    gen = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for f in sorted(os.listdir(os.path.join(target, 'aar-files'))):
        dest = os.path.join(aars, f[:-4])
        if not os.path.isdir(dest):
            unpack(os.path.join(target, 'aar-files', f), dest, classes)
            if os.path.isdir(os.path.join(dest, 'res')):
                fix_res(os.path.join(dest, 'res'))
        res = os.path.join(dest, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            manifest = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-S', os.path.join(project, 'src', 'main', 'res')]
    for r in res_dirs:
        cmd += ['-S', r]
    assets = os.path.join(project, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    # com.norlera.library is the device library that came with the app; its code reads its own R.
    cmd += ['-I', framework, '-J', gen, '-F', apk, '--extra-packages', ':'.join(packages + ['com.norlera.library'])]
    subprocess.run(cmd, check=True)
    for root, _, files in os.walk(gen):
        if 'R.java' in files:
            add_lstar(os.path.join(root, 'R.java'))
    tools = os.path.join(classes, 'com', 'android', 'tools')
    os.makedirs(tools, exist_ok=True)
    with open(os.path.join(tools, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=apollo.hos\n' % (manifest, apk, assets))

if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
