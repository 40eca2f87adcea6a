#!/usr/bin/env python3
"""Android build step that Maven has no plugin for here.

Usage: android_resources.py BASEDIR TARGET  (run by android-libraries/pom.xml, initialize phase)

1. Unpacks the AARs that maven-dependency-plugin copied to TARGET/android/aar: their classes.jar
   (and libs/*.jar) go into TARGET/classes, the classes of this module, which the app depends on.
2. Compiles each library's res/ and the app's src/main/res with Debian's aapt2 and links them,
   libraries first and the app last as overlays, against TARGET/android/android-framework.jar,
   with src/main/assets, into TARGET/android/app.ap_ (the resource apk Robolectric loads).
3. Writes R.java for the app (from aapt2) and, for each library package with resources, a small
   R with non-final fields holding the linked ids, to TARGET/generated-sources/r.
4. Writes com/android/tools/test_config.properties for Robolectric into TARGET/classes.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE, TARGET = (os.path.abspath(p) for p in sys.argv[1:3])
ANDROID = os.path.join(TARGET, "android")
GEN = os.path.join(TARGET, "generated-sources", "r")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
APP_PACKAGE = "ir.jalrifen.note"
# Overlay order: a later library may override an earlier one's resource of the same name.
LAST = ("appcompat-resources", "appcompat", "material")


def unpack(folder, classes_dir):
    """Extracts every AAR of folder; returns {name: unpacked dir}, classes copied to classes_dir."""
    found = {}
    for aar in sorted(os.listdir(folder)):
        if not aar.endswith(".aar"):
            continue
        name = aar[:-4]
        out = os.path.join(ANDROID, "unpacked", name)
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(folder, aar)) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes_dir, [n for n in z.namelist()
                                              if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
        found[name] = out
    return found


def overlay_key(name):
    artifact = re.sub(r"-\d[\w.\-]*$", "", name)
    return (LAST.index(artifact) + 1 if artifact in LAST else 0, name)


def aapt2(*args):
    subprocess.run(["aapt2", *args], check=True)


def symbols(path):
    """R.txt lines keyed by (type, name)."""
    table = {}
    with open(path) as f:
        for line in f:
            parts = line.split(" ", 3)
            if len(parts) == 4:
                table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def write_library_r(package, names, linked):
    by_type = {}
    for key in names:
        if key in linked:
            by_type.setdefault(key[0], []).append((key[1],) + linked[key])
    if not by_type:
        return
    lines = [f"package {package};", "", "public final class R {"]
    for rtype in sorted(by_type):
        lines.append(f"  public static final class {rtype} {{")
        for name, jtype, value in sorted(by_type[rtype]):
            lines.append(f"    public static {jtype} {name} = {value};")
        lines.append("  }")
    lines.append("}")
    path = os.path.join(GEN, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("\n".join(lines) + "\n")


def main():
    classes = os.path.join(TARGET, "classes")
    libraries = unpack(os.path.join(ANDROID, "aar"), classes)

    compiled = os.path.join(ANDROID, "compiled")
    shutil.rmtree(compiled, ignore_errors=True)
    os.makedirs(compiled)
    overlays = []
    for name in sorted(libraries, key=overlay_key):
        res = os.path.join(libraries[name], "res")
        if os.path.isdir(res) and any(os.scandir(res)):
            flat = os.path.join(compiled, name + ".zip")
            aapt2("compile", "--dir", res, "-o", flat)
            overlays.append(flat)
    app_flat = os.path.join(compiled, "app.zip")
    aapt2("compile", "--dir", os.path.join(BASE, "src", "main", "res"), "-o", app_flat)
    overlays.append(app_flat)

    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    r_txt = os.path.join(ANDROID, "R.txt")
    link = ["link", "-o", os.path.join(ANDROID, "app.ap_"),
            "-I", os.path.join(ANDROID, "android-framework.jar"),
            "--manifest", MANIFEST, "--auto-add-overlay",
            "--java", GEN, "--output-text-symbols", r_txt]
    assets = os.path.join(BASE, "src", "main", "assets")
    if os.path.isdir(assets):
        link += ["-A", assets]
    for flat in overlays:
        link += ["-R", flat]
    aapt2(*link)

    linked = symbols(r_txt)
    packages = {}
    for name, folder in libraries.items():
        lib_r = os.path.join(folder, "R.txt")
        lib_manifest = os.path.join(folder, "AndroidManifest.xml")
        if not (os.path.exists(lib_r) and os.path.exists(lib_manifest)):
            continue
        with open(lib_manifest) as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        if package != APP_PACKAGE:
            packages.setdefault(package, set()).update(symbols(lib_r))
    for package, names in packages.items():
        write_library_r(package, names, linked)

    config = os.path.join(classes, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write(f"android_resource_apk={os.path.join(ANDROID, 'app.ap_')}\n"
                f"android_merged_manifest={MANIFEST}\n"
                f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
