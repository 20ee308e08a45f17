#!/bin/sh
# Runs the tests with the app in the test host "phone" and the stand-ins in the test host "tv"
# (stubs/netns.sh), so that nothing the app sends leaves the pair:
#   TV 客厅 flag 1 on 10.77.0.2, TV 卧室 flag 3 (MTK) on 10.77.0.3 (tv.TvStandIn),
#   PC 书房PC sharing /tmp/tv-stubs/pc (pc.PcStandIn).
# Their output goes to /tmp/tv-stubs/{tv1,tv2,pc}.log (the tests read it); a line written to
# /tmp/tv-stubs/tv1.in or tv2.in goes from that TV to the phone. The tests get an empty tmpfs on
# /sdcard, seen only inside their run, for the media they share.
# Needs root. Maven runs offline in the test host: the first step, in this machine's own namespace,
# builds and resolves every dependency and plugin (its one test, ManualActivityTest, sends nothing).
# Usage, from anywhere: stubs/run-tests.sh [more mvn arguments, e.g. -Dtest=SettingNetTest]
# (BUILD_DIR sets the build directory, default <project>/target).
set -e
cd "$(dirname "$0")/.."
PROJECT=$(pwd)
BUILD=${BUILD_DIR:-$PROJECT/target}
DIR=/tmp/tv-stubs
PIDS=""
MADE_SDCARD=""

cleanup() {
	for p in $PIDS; do kill "$p" 2>/dev/null || true; done
	"$PROJECT/stubs/netns.sh" down
	if [ -n "$MADE_SDCARD" ]; then rmdir /sdcard 2>/dev/null || true; fi
}
trap cleanup EXIT
trap 'exit 1' INT TERM

mvn -q -B -Dbuild.dir="$BUILD" test -Dtest=ManualActivityTest

"$PROJECT/stubs/netns.sh" down
"$PROJECT/stubs/netns.sh" up
rm -rf "$DIR"
mkdir -p "$DIR/pc"
mkfifo "$DIR/tv1.in" "$DIR/tv2.in"
# Held open for reading and writing, so a TV never sees the end of its input between two writers.
exec 3<>"$DIR/tv1.in" 4<>"$DIR/tv2.in"

ip netns exec tv java -cp "$BUILD/classes" tv.TvStandIn 客厅 1 10.77.0.2 <&3 >"$DIR/tv1.log" 2>&1 &
PIDS="$PIDS $!"
ip netns exec tv java -cp "$BUILD/classes" tv.TvStandIn 卧室 3 10.77.0.3 <&4 >"$DIR/tv2.log" 2>&1 &
PIDS="$PIDS $!"
ip netns exec tv java -cp "$BUILD/classes" pc.PcStandIn 书房PC "$DIR/pc" </dev/null >"$DIR/pc.log" 2>&1 &
PIDS="$PIDS $!"
for i in $(seq 50); do
	if grep -q ready "$DIR/tv1.log" && grep -q ready "$DIR/tv2.log" && grep -q sharing "$DIR/pc.log"; then break; fi
	sleep 0.2
done

if [ ! -e /sdcard ]; then mkdir /sdcard; MADE_SDCARD=1; fi
set +e
ip netns exec phone sh -c 'mount -t tmpfs sdcard /sdcard && exec mvn -o -B "$@" test' sh -Dbuild.dir="$BUILD" "$@"
RC=$?
exit $RC
