{"versionCode": 2, "versionName": "1.1", "url": "http://updates.example/app/dyjgt-m.apk"}
