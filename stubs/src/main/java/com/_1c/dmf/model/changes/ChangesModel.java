// Stand-in for the changes model of the diff analysis; this module only passes it on to the factory.
package com._1c.dmf.model.changes;

public class ChangesModel
{
}
