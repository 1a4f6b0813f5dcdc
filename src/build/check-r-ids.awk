# Fails the build when a resource that aapt packaged has another id than src/main/java/.../R.java gives it.
# Usage: awk -f check-r-ids.awk <aapt's R.java> <the app's R.java>
FNR == 1 { file++ }
/ class [A-Za-z_]+ / { match($0, / class [A-Za-z_]+ /); cls = substr($0, RSTART + 7, RLENGTH - 8); next }
/ int [A-Za-z0-9_]+ *= *0x/ {
    line = $0; gsub(/[ \t;]/, "", line); sub(/.*int/, "", line); split(line, kv, "=")
    key = cls "." kv[1]
    if (file == 1) packaged[key] = kv[2]; else app[key] = kv[2]
}
END {
    for (k in packaged) {
        if (app[k] != packaged[k]) { print "resource id differs from R.java: " k " " packaged[k] " (R.java: " app[k] ")"; bad++ }
        n++
    }
    if (bad) exit 1
    print n " packaged resource ids match R.java"
}
