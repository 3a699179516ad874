#!/usr/bin/env python3
"""Helpers for build/android-resources.sh.

fix-res DIR                     rewrites aapt2-only forms in a library's res/ so that aapt 1 reads them
framework-extra JAR OUT         writes a package-"android" resource tree declaring the attrs of android-all
                                (API 35) that Debian's framework-res.apk (API 29) lacks, with their real ids
library-r RTXT OUT LIBDIR...    writes an R class for each library package, with the ids of the app's R.txt
"""
import os, re, subprocess, sys, zipfile


def fix_res(res):
    for root, _, files in os.walk(res):
        values = os.path.basename(root).startswith("values")
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(root, f)
            s = open(p, encoding="utf-8").read()
            t = s
            if values:
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
                t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', t)
                t = re.sub(r'<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>',
                           r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
                macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t))
                if macros:
                    t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
                    for k, v in macros.items():
                        t = t.replace('@macro/' + k, v)
            else:
                t = t.replace('"@id/', '"@+id/')
            if t != s:
                open(p, "w", encoding="utf-8").write(t)


def framework_extra(jar, out):
    dump = subprocess.run(["aapt", "dump", "resources", "/usr/share/android-framework-res/framework-res.apk"],
                          capture_output=True, text=True).stdout
    have = set(re.findall(r"android:\^?(\w+?)(?:-private)?/(\w+):", dump))
    tmp = os.path.join(out, "cls")
    os.makedirs(os.path.join(tmp, "android"), exist_ok=True)
    values = {"attr": '<attr name="{n}" format="reference|string|color|dimension|boolean|integer|float|fraction"/>',
              "color": '<color name="{n}">#ff000000</color>', "dimen": '<dimen name="{n}">0dp</dimen>',
              "style": '<style name="{n}"/>', "drawable": '<drawable name="{n}">#00000000</drawable>',
              "string": '<string name="{n}"></string>', "integer": '<integer name="{n}">0</integer>',
              "bool": '<bool name="{n}">false</bool>', "id": '<item type="id" name="{n}"/>'}
    lines = []
    with zipfile.ZipFile(jar) as z:
        for t, form in values.items():
            open(os.path.join(tmp, "android", f"R${t}.class"), "wb").write(z.read(f"android/R${t}.class"))
            text = subprocess.run(["javap", "-constants", "-cp", tmp, f"android.R${t}"],
                                  capture_output=True, text=True).stdout
            for n, v in re.findall(r"public static final int (\w+) = (-?\d+);", text):
                if (t, n) not in have:
                    lines.append(f'  {form.format(n=n)}\n  <public type="{t}" name="{n}" id="0x{int(v):08x}"/>\n')
    os.makedirs(os.path.join(out, "res", "values"), exist_ok=True)
    with open(os.path.join(out, "res", "values", "public.xml"), "w") as f:
        f.write("<resources>\n" + "".join(lines) + "</resources>\n")
    with open(os.path.join(out, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')


def library_r(rtxt, out, libdirs):
    app = {}
    for line in open(rtxt):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            app[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    packages = {}
    for d in libdirs:
        man = open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read()
        pkg = re.search(r'package="([^"]+)"', man).group(1)
        r = os.path.join(d, "R.txt")
        if pkg == "app.medicalid" or not os.path.exists(r):
            continue
        keys = packages.setdefault(pkg, set())
        for line in open(r):
            parts = line.split(" ", 3)
            if len(parts) == 4 and (parts[1], parts[2]) in app:
                keys.add((parts[1], parts[2]))
    for pkg, keys in packages.items():
        by_type = {}
        for k in sorted(keys):
            by_type.setdefault(k[0], []).append(k[1])
        lines = [f"package {pkg};", "", "public final class R {"]
        for t, names in by_type.items():
            lines.append(f"  public static final class {t} {{")
            for n in names:
                kind, value = app[(t, n)]
                lines.append(f"    public static final {kind} {n} = {value};" if kind == "int"
                             else f"    public static final int[] {n} = {value};")
            lines.append("  }")
        lines.append("}")
        p = os.path.join(out, *pkg.split("."))
        os.makedirs(p, exist_ok=True)
        open(os.path.join(p, "R.java"), "w").write("\n".join(lines) + "\n")


if __name__ == "__main__":
    cmd = sys.argv[1]
    if cmd == "fix-res":
        fix_res(sys.argv[2])
    elif cmd == "framework-extra":
        framework_extra(sys.argv[2], sys.argv[3])
    elif cmd == "library-r":
        library_r(sys.argv[2], sys.argv[3], sys.argv[4:])
