/*
 * Stand-in for jquery.tablesorter.collapsible.js, the collapsible-rows add-on of the report
 * pages' tablesorter. Only what the pages call:
 *
 *   $(tables).collapsible("td.collapsible", { collapse: true })
 *
 * A row whose cell matches the selector owns the rows of class "expand-child" that follow it.
 * The cell gets a link (class "collapsed" or "expanded", drawn by the page's CSS) that hides or
 * shows those rows; collapse: true starts them hidden. The child rows also get tablesorter's
 * child-row class, so sorting moves them together with their owner row. Their images, written
 * with "lisrc" in place of "src" so they load only when wanted, load when the rows first show.
 * Returns the tables, so .tablesorter(...) can follow in the chain.
 */
(function ($) {
  function childRows(row) {
    var rows = [];
    for (var next = row.nextSibling; next; next = next.nextSibling) {
      if (next.nodeType !== 1) continue;
      if (!$(next).hasClass('expand-child')) break;
      rows.push(next);
    }
    return $(rows);
  }

  function show(rows) {
    rows.show().find('img[lisrc]').each(function () {
      this.src = $(this).attr('lisrc');
      $(this).removeAttr('lisrc');
    });
  }

  $.fn.collapsible = function (selector, options) {
    var collapse = !options || options.collapse !== false;
    return this.each(function () {
      $(this).find('tr.expand-child').addClass('tablesorter-childRow');
      $(this).find(selector).each(function () {
        var cell = $(this);
        var row = cell.closest('tr')[0];
        if (!childRows(row).length) return;
        var link = $('<a href="#"></a>').addClass(collapse ? 'collapsed' : 'expanded');
        cell.append(link);
        if (collapse) childRows(row).hide(); else show(childRows(row));
        link.click(function (e) {
          e.preventDefault();
          var open = link.hasClass('collapsed');
          link.toggleClass('collapsed', !open).toggleClass('expanded', open);
          // The owner row's children are looked up again: sorting may have moved them.
          if (open) show(childRows(row)); else childRows(row).hide();
        });
      });
    });
  };
})(jQuery);
