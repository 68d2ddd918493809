#!/bin/sh
# Builds the game, starts the game server's stand-in (stubs/gameserver) on the port that the
# config "p" (id 13) names, and opens the game in MicroEmulator's window at 240x320.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
CP=target/classes:$(cat target/run.classpath)
if [ -f target/classes/gameserver/GameServer.class ]; then
    java -cp target/classes gameserver.GameServer 18080 &
    SERVER=$!
    trap 'kill $SERVER 2>/dev/null' EXIT INT TERM
fi
# --propertiesjad: started by class name, the MIDlet gets its JAD's properties (MIDlet-Version,
# which every server request carries) only this way
java -cp "$CP" org.microemu.app.Main --propertiesjad target/DCCafeKakuro.jad --resizableDevice 240 320 DCCafeKakuro
