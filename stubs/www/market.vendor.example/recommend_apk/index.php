<!DOCTYPE html>
<!-- Stand-in for the boutique page that BoutiqueActivity loads; served by stubs/WwwServer. -->
<html>
<head><meta charset="utf-8"><title>Boutique</title></head>
<body>
<h1>Boutique</h1>
<ul>
<li>Notes &mdash; Example Labs</li>
<li>Weather &mdash; Sunny Apps</li>
<li>Chess &mdash; Board Games Co.</li>
</ul>
</body>
</html>
