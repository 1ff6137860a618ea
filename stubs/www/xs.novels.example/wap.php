<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>小说排行</title></head>
<body>
<h1>小说排行</h1>
<ul>
<li><a href="http://xs.novels.example/wap.php?action=list&amp;type=top&amp;id=3">游戏小说</a></li>
<li><a href="http://xs.novels.example/wap.php?action=list&amp;type=top&amp;id=2">应用推荐</a></li>
<li><a href="http://soft.novels.example/">软件下载</a></li>
</ul>
</body>
</html>
