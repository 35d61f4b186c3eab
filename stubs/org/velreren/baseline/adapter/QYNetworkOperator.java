// Stand-in for the in-house QYNetwork operator (the library is not served): the stand-in needs no operator hooks.
package org.velreren.baseline.adapter;

public class QYNetworkOperator {
}
