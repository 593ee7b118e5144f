#!/usr/bin/env python3
"""Point the support-library names in compiled classes at their androidx names (what Gradle's
Jetifier does), for AARs that were built against the support library: every CONSTANT_Utf8 of
the constant pool is rewritten, the rest of the class file is copied as is.
usage: jetify.py CLASS_FILE..."""
import struct
import sys

MAP = [
    ("android/support/annotation/", "androidx/annotation/"),
    ("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
    ("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
    ("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
    ("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
    ("android/support/v4/view/", "androidx/core/view/"),
    ("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
    ("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
]
# constant pool tags with a fixed size after the tag byte (Long and Double take two slots)
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    count = struct.unpack(">H", data[8:10])[0]
    out = [data[:10]]
    i, pos, changed = 1, 10, False
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            s = data[pos + 3:pos + 3 + n]
            t = s
            if b"android/support/" in s:
                for a, b in MAP:
                    t = t.replace(a.encode(), b.encode())
            changed |= t != s
            out.append(bytes([1]) + struct.pack(">H", len(t)) + t)
            pos += 3 + n
        else:
            out.append(data[pos:pos + 1 + SIZES[tag]])
            pos += 1 + SIZES[tag]
            if tag in (5, 6):
                i += 1
        i += 1
    out.append(data[pos:])
    return b"".join(out) if changed else None


for path in sys.argv[1:]:
    with open(path, "rb") as f:
        new = jetify(f.read())
    if new is not None:
        with open(path, "wb") as f:
            f.write(new)
