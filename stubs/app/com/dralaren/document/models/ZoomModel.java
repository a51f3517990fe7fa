// Stand-in for the document viewer's zoom state (com.dralaren.document.models.ZoomModel); the code
// only names the type.
package com.dralaren.document.models;

public class ZoomModel {
}
