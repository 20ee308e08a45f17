#!/bin/sh
# Makes or removes the two test hosts of the network tests (needs root):
#   "phone" 10.77.0.1/24       - runs the app (the tests)
#   "tv"    10.77.0.2/24 and   - runs the TV stand-ins (one per address) and the PC stand-in
#           10.77.0.3/24
# joined by a veth pair, lo up in both. Nothing sent inside them leaves the pair.
# Usage: stubs/netns.sh up|down
set -e
case "$1" in
up)
	ip netns add phone
	ip netns add tv
	ip link add veth-phone type veth peer name veth-tv
	ip link set veth-phone netns phone
	ip link set veth-tv netns tv
	ip -n phone addr add 10.77.0.1/24 brd + dev veth-phone
	ip -n tv addr add 10.77.0.2/24 brd + dev veth-tv
	ip -n tv addr add 10.77.0.3/24 brd + dev veth-tv
	ip -n phone link set lo up
	ip -n phone link set veth-phone up
	ip -n tv link set lo up
	ip -n tv link set veth-tv up
	;;
down)
	# Removing a namespace removes its end of the pair and with it the other end.
	ip netns del phone 2>/dev/null || true
	ip netns del tv 2>/dev/null || true
	;;
*)
	echo "usage: $0 up|down" >&2
	exit 2
	;;
esac
