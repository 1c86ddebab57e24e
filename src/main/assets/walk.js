// Shared by walk1.html to walk3.html: the Walk screen calls drawMap(walk) and drawPlayer(walk)
// once the page has loaded.
function drawMap(walk) {
  var map = document.getElementById('map');
  map.innerHTML = '';
  // Places 1 to 16, the range that resetBeenThere clears
  for (var place = 1; place <= 16; place++) {
    var item = document.createElement('li');
    var link = document.createElement('a');
    link.href = 'gotoplace://place?walk=' + walk + '&place=' + place;
    link.textContent = 'Place ' + place;
    item.appendChild(link);
    if (WarnerJavascriptInterface.beenThere('walk_' + walk + '_place_' + place) == 1) {
      item.className = 'visited';
      item.appendChild(document.createTextNode(' (visited)'));
    }
    map.appendChild(item);
  }
}
function drawPlayer(walk) {
  document.getElementById('player').textContent =
    'You are ' + WarnerJavascriptInterface.distanceFromW(walk) + ' m from this walk.';
}
