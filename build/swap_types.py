#!/usr/bin/env python3
"""Swaps resource type ids 1 (attr, where aapt 10 must put it) and 3 in a linked package.

Usage: swap_types.py RESOURCES_AP_ GEN_DIR
Patches resources.arsc (type chunks, type names, values, bag keys and parents), every compiled
XML file (resource maps and typed values) and the generated R.java files under GEN_DIR.
"""
import os
import re
import struct
import sys
import zipfile

A, B = 1, 3
REF_TYPES = {0x01, 0x02, 0x07, 0x08}  # reference, attribute, dynamic reference, dynamic attribute


def swap_id(v):
    if v >> 24 == 0x7f and (v >> 16) & 0xff in (A, B):
        return (v & 0xff00ffff) | ((B if (v >> 16) & 0xff == A else A) << 16)
    return v


def patch_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def patch_value(buf, off):  # Res_value: size u16, res0 u8, dataType u8, data u32
    if buf[off + 3] in REF_TYPES:
        patch_u32(buf, off + 4)


def patch_type_chunk(buf, pos, header_size):
    count, start = struct.unpack_from('<II', buf, pos + 12)
    for i in range(count):
        eoff = struct.unpack_from('<I', buf, pos + header_size + 4 * i)[0]
        if eoff == 0xffffffff:
            continue
        e = pos + start + eoff
        size, flags = struct.unpack_from('<HH', buf, e)
        if flags & 1:  # complex: parent, count, then (name, Res_value) pairs
            patch_u32(buf, e + 8)
            n = struct.unpack_from('<I', buf, e + 12)[0]
            for k in range(n):
                m = e + size + 12 * k
                patch_u32(buf, m)
                patch_value(buf, m + 4)
        else:
            patch_value(buf, e + size)


def patch_arsc(buf):
    _, header_size, _ = struct.unpack_from('<HHI', buf, 0)
    pos = header_size
    while pos < len(buf):
        ctype, hsize, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0200:  # package
            type_strings = struct.unpack_from('<I', buf, pos + 268)[0]
            sp = pos + type_strings
            shs = struct.unpack_from('<H', buf, sp + 2)[0]
            o1, o2 = sp + shs + 4 * (A - 1), sp + shs + 4 * (B - 1)
            v1, v2 = buf[o1:o1 + 4], buf[o2:o2 + 4]
            buf[o1:o1 + 4], buf[o2:o2 + 4] = v2, v1
            sub = pos + hsize
            while sub < pos + csize:
                t, h, s = struct.unpack_from('<HHI', buf, sub)
                if t in (0x0201, 0x0202) and buf[sub + 8] in (A, B):
                    buf[sub + 8] = B if buf[sub + 8] == A else A
                if t == 0x0201:
                    patch_type_chunk(buf, sub, h)
                sub += s
        pos += csize


def patch_xml(buf):
    pos = struct.unpack_from('<H', buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0180:  # resource map
            for off in range(pos + hsize, pos + csize, 4):
                patch_u32(buf, off)
        elif ctype == 0x0102:  # start element
            ext = pos + hsize
            astart, asize, acount = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(acount):
                patch_value(buf, ext + astart + asize * i + 12)
        elif ctype == 0x0104:  # CDATA
            patch_value(buf, pos + hsize + 4)
        pos += csize


def main(apk, gen):
    tmp = apk + '.tmp'
    with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            data = bytearray(zin.read(info))
            if info.filename == 'resources.arsc':
                patch_arsc(data)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                patch_xml(data)
            zout.writestr(info, bytes(data))
    os.replace(tmp, apk)
    for root, _, files in os.walk(gen):
        for f in files:
            if f.endswith('.java'):
                p = os.path.join(root, f)
                text = open(p, encoding='utf-8').read()
                text = re.sub(r'0x7f0([13])([0-9a-f]{4})',
                              lambda m: '0x7f0' + ('3' if m.group(1) == '1' else '1') + m.group(2), text)
                open(p, 'w', encoding='utf-8').write(text)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
