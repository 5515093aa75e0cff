/* The reader fills the page through setTitleHeader(title, header), $('#content').text(body) and
   setLoadingOpacity(opacity). The body comes as HTML, so text() puts it in as markup. */
function $(query) {
  var element = document.querySelector(query);
  return { text: function (html) { element.innerHTML = html; } };
}
function setTitleHeader(title, header) {
  document.getElementById('title').textContent = title;
  document.getElementById('header').textContent = header;
}
function setLoadingOpacity(opacity) {
  var loading = document.getElementById('loading');
  loading.style.opacity = opacity;
  if (opacity == 0) { setTimeout(function () { loading.style.display = 'none'; }, 500); }
}
