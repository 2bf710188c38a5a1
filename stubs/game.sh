#!/bin/bash
# Stand-in for the game Orbus: appends a login line and then sample combat log lines with fresh
# times to the log file (default ~/Orbus/combat.log), one line a second, and ends.
log=${1:-$HOME/Orbus/combat.log}
mkdir -p "$(dirname "$log")"
line() { echo "$(date +%H:%M:%S.%3N) $1" >> "$log"; sleep 1; }
line "[System] Logged in as Tess on $(date +%m/%d/%Y)"
line "[Combat] Tess hits a forest goblin for 120"
line "[Combat] Bram hits a forest goblin for 95"
line "[Combat] a forest goblin hits Bram for 40"
line "[Combat] Tess heals Bram for 35"
line "[Combat] Tess hits a forest goblin for 260 (Critical)"
line "[System] Bomb Activated! A Mount Speed bomb was activated in Eastwood"
line "[System] This bomb was activated on $(LC_ALL=C date -u '+%m/%d/%Y, %I:%M:%S %p') UTC"
line "[System] System Notice A trickster has been seen in Eastwood."
line "[Combat] Bram hits a forest goblin for 110"
