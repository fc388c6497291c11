#!/usr/bin/env python3
"""Android steps that Maven has no plugin for: unpacks the AARs onto the class paths, links
src/main/res with the libraries' res through aapt (aapt1), writes com.ralnemex.R and each library's R,
the source tree that the compilers read (src/main/java less the files left out), and the config by
which Robolectric finds the linked resources.
Usage: android_prepare.py BASEDIR BUILD_DIR EXCLUDED_LIST"""
import os, re, shutil, subprocess, sys, zipfile

base, out, excluded_list = sys.argv[1:4]
aars, unpacked = f"{out}/aars", f"{out}/aar-unpacked"
TEST_AARS = ("monitor-", "work-testing-")
# Committed, older generated R classes: aapt's R is the copy that is built.
ALWAYS_OUT = {"com/ralnemex/R.java", "androidx/recyclerview/R.java", "androidx/lifecycle/runtime/R.java"}


def unzip(src, dest):
    with zipfile.ZipFile(src) as z:
        z.extractall(dest)


def unpack_aars():
    libs = []
    for name in sorted(os.listdir(aars)):
        dest = f"{unpacked}/{name[:-4]}"
        if not os.path.exists(f"{dest}/.done"):
            shutil.rmtree(dest, ignore_errors=True)
            unzip(f"{aars}/{name}", dest)
            open(f"{dest}/.done", "w").close()
        classes = f"{out}/{'test-classes' if name.startswith(TEST_AARS) else 'classes'}"
        marker = f"{classes}/.aar-{name}"
        if not os.path.exists(marker):
            jars = [f"{dest}/classes.jar"] + [f"{dest}/libs/{j}" for j in sorted(os.listdir(f"{dest}/libs"))] \
                if os.path.isdir(f"{dest}/libs") else [f"{dest}/classes.jar"]
            for jar in jars:
                if os.path.exists(jar):
                    unzip(jar, classes)
            open(marker, "w").close()
        if not name.startswith(TEST_AARS):
            libs.append(dest)
    return libs


def package_of(manifest):
    return re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)


def rewrite_res(lib, dest):
    """Copies a library's res/ and rewrites the AAPT2-only syntax that aapt1 refuses."""
    shutil.rmtree(dest, ignore_errors=True)
    shutil.copytree(f"{lib}/res", dest)
    macros, ids = {}, set()
    files = [os.path.join(d, f) for d, _, fs in os.walk(dest) for f in fs if f.endswith(".xml")]
    for f in files:
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    for f in files:
        text = orig = open(f, encoding="utf-8").read()
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        for _ in range(3):
            text = re.sub(r'[?@]macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                      r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
        text = re.sub(r'<attr ([^>]*name="android:[^"]+"[^>]*)>',
                      lambda m: "<attr " + re.sub(r'\s*format="[^"]*"', "", m.group(1)) + ">", text)

        def dedupe(m):
            seen, parts = set(), []
            for a in re.finditer(r'<attr\b[^>]*?name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', m.group(2), re.S):
                if a.group(1) not in seen:
                    seen.add(a.group(1))
                    parts.append(a.group(0))
            return m.group(1) + "\n".join(parts) + m.group(3)
        text = re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', dedupe, text, flags=re.S)
        if "/layout" in f or "/xml" in f:
            ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', text))
        if text != orig:
            open(f, "w", encoding="utf-8").write(text)
    os.makedirs(f"{dest}/values", exist_ok=True)
    with open(f"{dest}/values/zz_forward_ids.xml", "w") as w:
        w.write("<resources>" + "".join(f'<item type="id" name="{i}"/>' for i in sorted(ids)) + "</resources>\n")


def declare_undefined_attrs(res_dirs):
    """Attrs that a styleable names but no library defines (aapt2 accepts them; aapt1 wants a format)."""
    defined, used = set(), set()
    for res in res_dirs:
        for d, _, fs in os.walk(res):
            for f in fs:
                if "/values" in d:
                    text = open(os.path.join(d, f), encoding="utf-8").read()
                    top = re.sub(r'<declare-styleable.*?</declare-styleable>', "", text, flags=re.S)
                    defined.update(re.findall(r'<attr\b[^>]*?name="([^"]+)"', top))
                    for m in re.finditer(r'<attr\b([^>]*?)(/?)>', text):
                        name = re.search(r'name="([^"]+)"', m.group(1)).group(1)
                        (defined if "format=" in m.group(1) or not m.group(2) else used).add(name)
    missing = sorted(a for a in used - defined if not a.startswith("android:"))
    with open(f"{res_dirs[0]}/values/zz_undefined_attrs.xml", "w") as w:
        w.write("<resources>" + "".join(f'<attr name="{a}" format="reference|dimension|integer"/>' for a in missing)
                + "</resources>\n")


def symbols(r_txt):
    table = {}
    for line in open(r_txt, encoding="utf-8"):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def write_r(package, names, linked, dest_root):
    by_type = {}
    for (rtype, name) in names:
        if (rtype, name) in linked:
            by_type.setdefault(rtype, []).append((name,) + linked[(rtype, name)])
    path = f"{dest_root}/{package.replace('.', '/')}/R.java"
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as w:
        w.write(f"package {package};\n\npublic final class R {{\n")
        for rtype in sorted(by_type):
            w.write(f"  public static final class {rtype} {{\n")
            for name, jtype, value in sorted(by_type[rtype]):
                w.write(f"    public static {jtype} {name} = {value.replace('{', 'new int[]{')};\n"
                        if jtype == "int[]" else f"    public static {jtype} {name} = {value};\n")
            w.write("  }\n")
        w.write("}\n")


def link(libs, src):
    manifest = f"{base}/src/main/AndroidManifest.xml"
    res_args, lib_rs = ["-S", f"{base}/src/main/res"], []
    for lib in libs:
        if os.path.isdir(f"{lib}/res") and os.listdir(f"{lib}/res"):
            dest = f"{out}/aar-res/{os.path.basename(lib)}"
            rewrite_res(lib, dest)
            res_args += ["-S", dest]
        if os.path.exists(f"{lib}/R.txt") and os.path.getsize(f"{lib}/R.txt"):
            lib_rs.append((package_of(f"{lib}/AndroidManifest.xml"), f"{lib}/R.txt"))
    declare_undefined_attrs([a for a in res_args[1::2] if a.startswith(f"{out}/aar-res")])
    gen, apk_dir = f"{out}/aapt/gen", f"{out}/aapt"
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "--no-version-vectors",
                    "-M", manifest, "-I", f"{apk_dir}/aapt-framework.jar", *res_args, "-J", gen,
                    "--output-text-symbols", apk_dir, "-F", f"{apk_dir}/resources.ap_"], check=True)
    linked = symbols(f"{apk_dir}/R.txt")
    shutil.copytree(gen, src, dirs_exist_ok=True)
    packages = {}
    for package, r_txt in lib_rs:
        if package != "com.ralnemex":
            packages.setdefault(package, set()).update(symbols(r_txt).keys())
    for package, names in packages.items():
        write_r(package, names, linked, src)
    tools = f"{out}/test-classes/com/android/tools"
    os.makedirs(tools, exist_ok=True)
    with open(f"{tools}/test_config.properties", "w") as w:
        w.write(f"android_resource_apk={apk_dir}/resources.ap_\nandroid_merged_manifest={manifest}\n"
                f"android_custom_package=com.ralnemex\n")


def source_tree(src):
    left_out = set(ALWAYS_OUT)
    if os.path.exists(excluded_list):
        left_out |= {l.strip() for l in open(excluded_list) if l.strip() and not l.startswith("#")}
    java = f"{base}/src/main/java"
    for d, _, fs in os.walk(java):
        for f in fs:
            rel = os.path.relpath(os.path.join(d, f), java)
            if rel not in left_out:
                os.makedirs(os.path.dirname(f"{src}/{rel}"), exist_ok=True)
                os.symlink(os.path.join(d, f), f"{src}/{rel}")


src = f"{out}/src-main"
shutil.rmtree(src, ignore_errors=True)
os.makedirs(src)
os.makedirs(f"{out}/classes", exist_ok=True)
os.makedirs(f"{out}/test-classes", exist_ok=True)
source_tree(src)
link(unpack_aars(), src)
