#!/usr/bin/env bash
# Starts the game in the MicroEmulator window at 640x360, with a file record store under target/.
# Without a display it starts Xvfb first. `./start.sh --headless` runs it with no window at all.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="$(cat target/cp.txt):target/classes"
MAIN=org.microemu.app.Main
OPTS=
if [ "${1:-}" = "--headless" ]; then
  MAIN=org.microemu.app.Headless
  OPTS=-Djava.awt.headless=true
fi
# The game's text is Chinese: a CJK font keeps it readable.
fc-list 2>/dev/null | grep -qi wqy || { apt-get update && apt-get install -y fonts-wqy-microhei; } || true
if [ "${1:-}" = "--headless" ]; then
  :
elif [ -z "${DISPLAY:-}" ]; then
  command -v Xvfb >/dev/null || { apt-get update && apt-get install -y xvfb; }
  Xvfb :99 -screen 0 1024x768x24 &
  export DISPLAY=:99
  sleep 1
fi
exec java $OPTS -Duser.home="$PWD/target/home" -cp "$CP" $MAIN --logCallLocation false --quit \
  --resizableDevice 640 360 --rms file --propertiesjad game.jad GameMidlet
