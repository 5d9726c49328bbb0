(: Lists the titles of the example article. :)
for $t in doc("article.xml")//title
return string($t)
