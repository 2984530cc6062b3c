#!/bin/bash
# Unpacks the AARs in target/dependency, puts their classes in target/classes, and compiles the
# app's resources with theirs through Debian's aapt, writing R for the app and for each AAR.
set -e
cd target
mkdir -p classes generated-sources/r
res=() packages=()
for aar in dependency/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir" && unzip -q "$aar" -d "$dir"
	[ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
	if [ -d "$dir/res" ]; then
		# Debian's aapt takes no <id name="x"/> shorthand.
		find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
		res+=(-S "$dir/res")
		packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
	fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-J generated-sources/r -F resources.ap_
