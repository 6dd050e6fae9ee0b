#!/usr/bin/env python3
"""Build step (generate-sources): puts the AARs' classes on the class path, makes
their res readable by Debian's aapt (aapt1), runs aapt for R and the resource
package that Robolectric loads, and writes Robolectric's test_config.properties.

usage: prepare.py <project dir> <target dir> [<excluded list>]
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
LAST = ('actionbarsherlock', 'menudrawer')  # their attrs lose to AppCompat/Material's


def extract_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        for n in z.namelist():
            if n.endswith('/') or n.startswith('META-INF/') and not (
                    n.startswith('META-INF/services/') or n.endswith('.kotlin_module')):
                continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(z.read(n))


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for n in z.namelist():
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                extract_jar(z.read(n), dest)


def api_level(qualifiers):
    m = re.search(r'(?:^|-)v(\d+)$', qualifiers)
    return int(m.group(1)) if m else 0


def is_locale(qualifiers):
    return any(re.fullmatch(r'[a-z]{2,3}', p) or p.startswith('b+') or re.fullmatch(r'r[A-Z]{2}', p)
               for p in qualifiers.split('-')[1:])


MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
ANDROID = '{http://schemas.android.com/apk/res/android}'


def expand(text, macros):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)


def fix_attr(attr, owner, lib, seen_here, top=False):
    """Drops what aapt1 refuses in an attr definition; None = drop the attr."""
    name = attr.get('name')
    if name == 'android:lStar' or name in seen_here:
        return None
    seen_here.add(name)
    if name.startswith('android:'):
        attr.attrib.pop('format', None)
        return attr
    if 'format' not in attr.attrib and not len(attr):
        return attr
    first = owner.setdefault(name, lib)
    if first != lib:  # defined by a library read before: reference it only
        if top:
            return None
        attr.attrib.pop('format', None)
        for c in list(attr):
            attr.remove(c)
    return attr


def fix_values(text, macros, owner, lib):
    import xml.etree.ElementTree as ET
    ET.register_namespace('android', ANDROID[1:-1])
    root = ET.fromstring(expand(MACRO.sub('', text), macros).encode('utf-8'))
    top_seen = set()
    for el in list(root):
        if el.tag == 'id':
            el.tag = 'item'
            el.set('type', 'id')
            el.text = None
        elif el.tag == 'dimen' and (el.text or '').strip().endswith('%'):
            el.tag = 'item'
            el.set('type', 'dimen')
            el.set('format', 'fraction')
        elif el.tag == 'attr':
            if fix_attr(el, owner, lib, top_seen, True) is None:
                root.remove(el)
        elif el.tag == 'declare-styleable':
            here = set()
            for a in list(el):
                if a.tag == 'attr' and fix_attr(a, owner, lib, here) is None:
                    el.remove(a)
        elif el.tag == 'style':
            for it in list(el):
                if it.get('name') == 'android:lStar':
                    el.remove(it)
    return ET.tostring(root, encoding='unicode')


def fix_xml(text, macros):
    text = expand(text, macros)
    text = re.sub(r'"@id/', '"@+id/', text)
    text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
    return text


def copy_res(src, dest, owner):
    lib = os.path.basename(dest)
    macros = {}
    for f in glob.glob(os.path.join(src, 'values*', '*.xml')):
        with open(f, encoding='utf-8') as fh:
            for m in MACRO.finditer(fh.read()):
                macros[m.group(1)] = m.group(2).strip()
    for d in sorted(os.listdir(src)):
        if api_level(d) >= 30 or is_locale(d):
            continue
        for f in glob.glob(os.path.join(src, d, '*')):
            out = os.path.join(dest, d, os.path.basename(f))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copy(f, out)
                continue
            with open(f, encoding='utf-8') as fh:
                text = fh.read()
            text = fix_values(text, macros, owner, lib) if d.startswith('values') else fix_xml(text, macros)
            with open(out, 'w', encoding='utf-8') as fh:
                fh.write(text)


def assemble_sources(project, target, excluded):
    """target/build-src: src/main/java and stubs/android less the files the excluded list names."""
    patterns = []
    with open(excluded, encoding='utf-8') as fh:
        for line in fh:
            line = line.split('#', 1)[0].strip()
            if line:  # '*' stays within a folder, '**' crosses folders
                patterns.append(re.compile(re.escape(line).replace(r'\*\*', '.*').replace(r'\*', '[^/]*')))
    out = os.path.join(target, 'build-src')
    shutil.rmtree(out, ignore_errors=True)
    for root in ('src/main/java', 'stubs/android'):
        base = os.path.join(project, root)
        for d, _, files in os.walk(base):
            for f in files:
                rel = os.path.relpath(os.path.join(d, f), base)
                if any(p.fullmatch(rel.replace(os.sep, '/')) for p in patterns):
                    continue
                dest = os.path.join(out, rel)
                if f.endswith('.java'):  # kotlinc finds Java classes by their package's folder
                    with open(os.path.join(d, f), encoding='utf-8', errors='replace') as fh:
                        m = re.search(r'^package\s+([\w.]+);', fh.read(), re.M)
                    if m:
                        dest = os.path.join(out, *m.group(1).split('.'), f)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copy(os.path.join(d, f), dest)


def main():
    project, target = sys.argv[1], sys.argv[2]
    excluded = sys.argv[3] if len(sys.argv) > 3 and sys.argv[3] else os.path.join(project, 'build', 'excluded.txt')
    assemble_sources(project, target, excluded)
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    main_aars = sorted(glob.glob(os.path.join(target, 'aars', '*.aar')))
    main_names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(target, 'test-aars', '*.aar')))
                 if os.path.basename(a) not in main_names]
    stamp = os.path.join(target, 'aar-res', '.done')
    res_dirs, packages = [], []
    listing = 'v2\n' + '\n'.join(os.path.basename(a) for a in main_aars + test_aars)
    fresh = not os.path.exists(stamp) or open(stamp).read() != listing
    if fresh:
        for d in ('aar-res', 'aar-raw'):
            shutil.rmtree(os.path.join(target, d), ignore_errors=True)
    for a in main_aars:
        if fresh:
            unpack_classes(a, classes)
        with zipfile.ZipFile(a) as z:
            names = z.namelist()
            if not any(n.startswith('res/') and not n.endswith('/') for n in names):
                continue
            pkg = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
            dest = os.path.join(target, 'aar-raw', os.path.basename(a)[:-4])
            if fresh:
                z.extractall(dest, [n for n in names if n.startswith('res/')])
            res_dirs.append((os.path.basename(a), os.path.join(dest, 'res')))
            packages.append(pkg)
    for a in test_aars:
        if fresh:
            unpack_classes(a, test_classes)
    res_dirs.sort(key=lambda r: r[0].startswith(LAST))
    fixed = []
    owner = {}
    for name, src in reversed(res_dirs):  # aapt reads the last -S first: its attrs are the originals
        dest = os.path.join(target, 'aar-res', name[:-4])
        if fresh:
            copy_res(src, dest, owner)
        fixed.insert(0, dest)
    os.makedirs(os.path.dirname(stamp), exist_ok=True)
    with open(stamp, 'w') as fh:
        fh.write(listing)

    gen = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
           '-S', os.path.join(project, 'src', 'main', 'res')]
    for d in fixed:
        cmd += ['-S', d]
    assets = os.path.join(project, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', gen, '--extra-packages', ':'.join(['com.Dralelia'] + packages), '-F', apk]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stderr)
        sys.exit(r.returncode)
    for f in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        with open(f, encoding='utf-8') as fh:
            text = fh.read()
        if 'ColorStateListItem_lStar' in text and 'ColorStateListItem_android_lStar' not in text:
            text = re.sub(r'(public static final int ColorStateListItem_lStar\s*=\s*(\d+);)',
                          r'\1\n        public static final int ColorStateListItem_android_lStar = \2;', text, count=1)
            with open(f, 'w', encoding='utf-8') as fh:
                fh.write(text)

    cfg = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as fh:
        fh.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dralelia\n'
                 % (manifest, apk))


if __name__ == '__main__':
    main()
