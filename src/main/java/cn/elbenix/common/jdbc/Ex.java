/*
 * Comparison operators for building SQL conditions; each constant's toString returns its
 * space-padded SQL fragment. nl and nn take no operand and have no trailing space. lk, kl and kr
 * embed a complete quoted like pattern that contains the letter R. The remaining constants end
 * where an operand would follow.
 */
package cn.elbenix.common.jdbc;

enum Ex{
	eq{
		protected String get(){
			return " = ";
		}
	},
	ne{
		protected String get(){
			return " <> ";
		}
	},
	gt{
		protected String get(){
			return " > ";
		}
	},
	lt{
		protected String get(){
			return " < ";
		}
	},
	ge{
		protected String get(){
			return " >= ";
		}
	},
	le{
		protected String get(){
			return " <= ";
		}
	},
	lk{
		protected String get(){
			return " like '%R%' ";
		}
	},
	kl{
		protected String get(){
			return " like 'R%' ";
		}
	},
	kr{
		protected String get(){
			return " like '%R' ";
		}
	},
	in{
		protected String get(){
			return " in ";
		}
	},
	ni{
		protected String get(){
			return " not in ";
		}
	},
	nl{
		protected String get(){
			return " is null";
		}
	},
	nn{
		protected String get(){
			return " is not null";
		}
	},
	ex{
		protected String get(){
			return " exists ";
		}
	},
	nx{
		protected String get(){
			return " not exists ";
		}
	},
	;
	
	abstract protected String get();
	
	public String toString(){
		return this.get();
	}
}
