package cn.elbenix.common.bean;

public enum R {
	FALSE {
		@Override
		public int intValue() {
			return 0;
		}

		@Override
		public Boolean boolValue() {
			return false;
		}
	},
	TRUE {
		@Override
		public int intValue() {
			return 1;
		}

		@Override
		public Boolean boolValue() {
			return true;
		}
	},
	OK {
		@Override
		public int intValue() {
			return 200;
		}

		@Override
		public Boolean boolValue() {
			return true;
		}
	},
	TIMEOUT {
		@Override
		public int intValue() {
			return 300;
		}

		@Override
		public Boolean boolValue() {
			return false;
		}
	},
	NOTFOUND {
		@Override
		public int intValue() {
			return 400;
		}

		@Override
		public Boolean boolValue() {
			return false;
		}
	},
	ERROR {
		@Override
		public int intValue() {
			return 500;
		}

		@Override
		public Boolean boolValue() {
			return false;
		}
	};

	@Override
	public String toString() {
		return String.valueOf(intValue());
	}

	public String strValue() {
		return String.valueOf(intValue());
	}

	public Boolean boolValue() {
		return false;
	}

	public int intValue() {
		return 0;
	}

	public String message() {
		return this.name();
	}
}
