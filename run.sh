#!/usr/bin/env bash
# Starts BranoDor: builds it if needed, starts the sync server stand-in (stubs/) in the background,
# runs the MIDlet in MicroEmulator's window, and stops the stand-in when the emulator's window is closed.
set -e
cd "$(dirname "$0")"
jar=target/branodor-1.0.0.jar
if [ ! -f "$jar" ] || [ -n "$(find src pom.xml -newer "$jar" -type f)" ]; then
  mvn -q package -DskipTests
fi
# The stand-in appends what it receives to its data file: give it a working copy.
[ -f target/sync-data.txt ] || cp stubs/sync-data.txt target/sync-data.txt
java stubs/SyncServer.java 8765 target/sync-data.txt &
server=$!
trap 'kill $server 2>/dev/null' EXIT
# The system class loader keeps java.util.Timer as the JDK has it (see README).
java -cp "$jar:target/lib/*" org.microemu.app.Main \
  --appclassloader system com.branodor.BranoDor --propertiesjad BranoDor.jad
