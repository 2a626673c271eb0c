#!/bin/sh
# Stand-in for the game's content server (a game's server is not rebuilt here): serves the placeholder
# maps (<code>.jpg), anthems (a<code>.mp3) and flags (f<code>.png) in files/ by name over HTTP on this
# machine, at the address that the content_server string in src/main/res/values/strings.xml names.
# The serving is Python's http.server. Usage: sh stubs/content-server/serve.sh [port, default 8642]
exec python3 -m http.server "${1:-8642}" --bind 127.0.0.1 --directory "$(dirname "$0")/files"
