/* Flash at 0x08000000, RAM at 0x20000000; .data runs in RAM and is loaded from flash. */
MEMORY
{
	FLASH (rx) : ORIGIN = 0x08000000, LENGTH = 64K
	RAM (rwx) : ORIGIN = 0x20000000, LENGTH = 16K
}
ENTRY(reset)
SECTIONS
{
	.text : { *(.text*) } > FLASH
	.rodata : { *(.rodata*) "Table$$Base" = .; LONG(5) LONG(6) "Table$$Limit" = .; LONG(7) } > FLASH
	.data : { _java_pool_start = .; *(.data*) _java_pool_end = .; } > RAM AT > FLASH
	.bss : { *(.bss*) . = ALIGN(4); "Heap$$Base" = .; . += 0x100; "Heap$$Limit" = .; } > RAM
	BOOT_MARK = 0x08000008;
	STACK_SIZE = 0x400;
}
