// Stand-in for the report engine's query model of a data set.
package com.dornemex.cosmic.ctrl.data.modal.query;

public interface IQuery {
}
