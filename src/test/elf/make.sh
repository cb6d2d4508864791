#!/bin/sh
# Makes the test inputs under src/test/resources with Debian's binutils-arm-none-eabi:
# app.elf (little-endian) and app-be.elf (big-endian), from app.s and app.ld.
set -e
cd "$(dirname "$0")"
out=../resources
arm-none-eabi-as -o /tmp/app.o app.s
arm-none-eabi-ld -T app.ld -o $out/app.elf /tmp/app.o
arm-none-eabi-as -EB -o /tmp/app-be.o app.s
arm-none-eabi-ld -EB -T app.ld -o $out/app-be.elf /tmp/app-be.o
