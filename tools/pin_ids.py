#!/usr/bin/env python3
"""Pins every resource under src/main/res to its id in the first commit's R.java, so that aapt's
table matches the compiled constants: writes <out>/values/public.xml and ids.xml (used by the build)."""
import os, re, sys
root, out = sys.argv[1], sys.argv[2]
rjava = open(os.path.join(root, "src/main/java/com/zalveren/hz/meme/R.java"), encoding="utf-8").read()
ids, kind = {}, None
for line in rjava.splitlines():
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
    if m:
        ids[(kind, m.group(1))] = m.group(2)
res = os.path.join(root, "src/main/res")
found, idnames = set(), set()
tags = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "string-array": "array",
        "integer-array": "array", "array": "array", "bool": "bool", "integer": "integer"}
for d in sorted(os.listdir(res)):
    kind = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        text = open(os.path.join(res, d, f), "rb").read().decode("utf-8", "replace")
        idnames.update(re.findall(r"@\+id/(\w+)", text))
        if kind == "values":
            for tag, name in re.findall(r"<([\w-]+)\s+name=\"(\w+)\"", text):
                if tag in tags:
                    found.add((tags[tag], name))
            for t, name in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"(\w+)\"", text):
                found.add((t, name))
        else:
            found.add((kind, f.split(".")[0]))
for base in ("src/main/java", "stubs/java"):
    for dp, _, fs in os.walk(os.path.join(root, base)):
        for f in fs:
            if f.endswith(".java") and f != "R.java":
                idnames.update(re.findall(r"\bR\.id\.(\w+)", open(os.path.join(dp, f), encoding="utf-8", errors="replace").read()))
found |= {("id", n) for n in idnames}
os.makedirs(os.path.join(out, "values"), exist_ok=True)
pub, decl = [], []
for k, n in sorted(found):
    if (k, n) in ids:
        pub.append('  <public type="%s" name="%s" id="%s"/>' % (k, n, ids[(k, n)]))
        if k == "id":
            decl.append('  <item type="id" name="%s"/>' % n)
    elif k != "id":
        print("not in R.java, left unpinned: %s/%s" % (k, n))
for name, lines in (("public.xml", pub), ("ids.xml", decl)):
    with open(os.path.join(out, "values", name), "w") as fh:
        fh.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + "\n".join(lines) + "\n</resources>\n")
